/*
 * Draws an oscilloscope trace of the current audio samples over the grid from Graticule. The trace
 * starts at a steep rising edge, so successive frames line up, and is scaled to the loudest sample
 * of the previous frame.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;

public class Scope extends Graticule {

    private Path path = new Path();

    private int max;

    public Scope(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void drawTrace(Canvas screen) {

        if (audio != null && audio.data != null) {
            if (audio.filter) {
                // draw the "F" on the canvas
                paint.setStrokeWidth(2f);

                paint.setAntiAlias(true);
                paint.setColor(Color.YELLOW);
                screen.drawText("F", 4, paint.getFontMetrics(null) - 2, paint);
            }
            // Finds the largest step up within the first rising run and stops once the signal
            // turns down; e.g. data 0,5,20,10 gives deltas 5 and 15, keeping index 2, then -10
            // ends the scan.
            int jumpIndex = 0; // used to help line up the 0 crossing(s)
            int jumpValue = 0;
            for (int i = 1; i < audio.data.length; i++) {
                int delta = audio.data[i] - audio.data[i - 1];
                if (jumpValue < delta) {
                    jumpValue = delta;
                    jumpIndex = i;
                }
                if ((jumpValue > 0) && (delta < 0)) {
                    break;
                }
            }

            screen.translate(0, height / 2);
            int VERTICAL_SCALE = 4096;
            // The scale uses the previous frame's peak, floored at 4096 so quiet input is not
            // blown up; max is then cleared and rebuilt from this frame's points.
            if (max < VERTICAL_SCALE) {
                max = VERTICAL_SCALE;
            }
            float vertical = max / (height / 2);
            max = 0;

            path.rewind();
            path.moveTo(0, 0);
            for (int i = 0; i < Math.min(width, audio.data.length - jumpIndex); i++) {
                if (max < Math.abs(audio.data[jumpIndex + i])) {
                    max = Math.abs(audio.data[jumpIndex + i]);
                }
                float y = (-audio.data[jumpIndex + i]) / vertical;
                path.lineTo(i, y);
            }
            paint.setStrokeWidth(2f);
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            screen.drawPath(path, paint);
        }

    }

}
