/*
 * Turns each redraw into a note update: when an AudioProcessor is attached, its latest frequency
 * is passed to the hosting activity, or zero when that frequency lies outside the configured
 * range.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pelvinix.musictuner.MainActivity;

import objects.AudioProcessor;
import objects.Constants;

public class Display extends View {

    private static String TAG = "Display";

    public AudioProcessor audio;

    public Display(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DefaultLocale")
    protected void onDraw(Canvas screen) {
        super.onDraw(screen);
        if (audio != null) {

            double audioFrequency = audio.frequency;

            // Both bounds are exclusive, so a frequency equal to either limit is reported as 0;
            // the casts need this view to sit inside MainActivity.
            if ((Constants.minFrequency < audioFrequency) && (audioFrequency < Constants.maxFrequency)) {
                ((MainActivity) getContext()).showFrequencyNote(audioFrequency);
            } else {
                ((MainActivity) getContext()).showFrequencyNote(0);
            }

        }

    }

}
