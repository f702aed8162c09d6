/*
 * Runs the tuner screen. It asks for microphone permission, then on each resume looks up its
 * views, builds a fresh AudioProcessor, hands it to the scope and frequency display, and starts
 * it; pause stops it. showFrequencyNote is the public entry for a measured frequency: it prints
 * the value, turns the note wheel by 30 degrees per semitone relative to 432 Hz, and picks an
 * arrow colour from how close the frequency lies to a semitone step of 432 Hz. When the permission
 * is granted, the activity recreates itself so the resume path runs again.
 */
package com.pelvinix.musictuner;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wunderlist.slidinglayer.SlidingLayer;

import objects.AudioProcessor;
import objects.Constants;

import views.Display;
import views.Scope;

public class MainActivity extends FragmentActivity {

    private static String TAG = "MainActivity";

    /**
     * Rotation last applied to the note wheel, in degrees; each animation starts from it, and it
     * only changes when the wheel actually moves.
     */
    public float lastDegree = 0;

    public SlidingLayer slidingMenuLayer; //the sliding layer menu
    public Scope scope;
    public Display freqDisplay;
    private ImageView arrow;
    public TextView freqText;
    private ImageView notes_circle;
    private AudioProcessor audioProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        requestPermissions(); //ask to use RECORD_AUDIO if not granted yet
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on as visualisers draw
        findViews();

        //Start stuff
        try {
            // A new processor is built on every resume, and the views receive it before start() so
            // they are wired up when audio begins; any exception is only printed and the screen
            // carries on without started audio.
            audioProcessor = new AudioProcessor(this);
            if (scope != null) {
                scope.audio = audioProcessor; //throw that audio to the scope
            }
            if (freqDisplay != null) {
                freqDisplay.audio = audioProcessor;
            }
            audioProcessor.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops the processor started in onResume; if none was created, the resulting
            // exception is caught and printed.
            audioProcessor.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            audioProcessor = null;
            scope = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every resume, so the button listeners are set again each time, while the sliding
     * layer is looked up only on the first call.
     */
    private void findViews() {
        if (slidingMenuLayer == null)
            slidingMenuLayer = findViewById(R.id.sliding_menu_layer);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView more = findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingMenuLayer != null && slidingMenuLayer.isOpened()) {
                    slidingMenuLayer.closeLayer(true);
                } else {
                    slidingMenuLayer.openLayer(true);
                }
            }
        });

        scope = findViewById(R.id.visualiser_view);
        freqDisplay = findViewById(R.id.freq_display);
        freqText = findViewById(R.id.freq_text);
        arrow = findViewById(R.id.arrow);
        notes_circle = findViewById(R.id.notes_circle);
    }

    private String noteRecorded = "0";

    /**
     * A non-positive frequency counts as no reading: the text falls back to the last formatted
     * value, which starts as "0", and the wheel and arrow keep their state.
     */
    public void showFrequencyNote(double frequency) {
        try {
            if (frequency > 0) {
                noteRecorded = String.format("%.2f", frequency);
                freqText.setText(noteRecorded);
                rotateNoteWheel(frequency);
                switch (getFreqNoteAccuracy(frequency)) {
                    case 0:
                        arrow.setImageResource(R.drawable.brown_arrow);
                        break;
                    case 1:
                        arrow.setImageResource(R.drawable.yellow_arrow);
                        break;
                    case 2:
                        arrow.setImageResource(R.drawable.green_arrow);
                        break;
                    default:
                        break;
                }
            } else {
                freqText.setText(noteRecorded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rotateNoteWheel(double frequency) {
        // Twelve semitones per octave at 30 degrees each gives one full turn per octave, negated
        // so that higher notes turn the wheel counter-clockwise; % keeps the sign, so results fall
        // in (-360, 360). For example, 457.7 Hz, one semitone above 432, gives log2 of 1/12, times
        // 360, so -30 degrees, while 864 Hz gives -0.
        float degree = -(float) (Log2(frequency / 432) * 12 * 30) % 360;
        //only rotate if we moved more than 0.5 degree from the last degree
        if (lastDegree < (degree - 0.5) || lastDegree > (degree + 0.5)) {
            ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat(notes_circle,
                    "rotation", lastDegree, degree);
            imageViewObjectAnimator.setDuration(200);
            imageViewObjectAnimator.start();
            lastDegree = degree;
        }
    }

    double Log2(double n) {
        return Math.log(n) / Math.log(2);
    }

    /**
     * Returns 2 if the frequency lies within 5% of the gap to a neighbouring semitone, 1 if within
     * 10%, else 0, testing notes 0 to 59 semitones below 432 Hz and stopping at the first hit. For
     * 430 Hz, the gap up to 457.7 is 25.7, and 2/25.7 is about 0.078, under 0.1 but not under
     * 0.05; the gap down to 407.7 gives about 0.082, so the result is 1.
     */
    public int getFreqNoteAccuracy(double frequency) {
        int output = 0;
        for (int currentOctave = 1; currentOctave <= 5; currentOctave++) {
            for (int currentNote = (currentOctave - 1) * 12; currentNote < currentOctave * 12; currentNote++) {
                // current steps down one semitone per index, next is a semitone above it and
                // previous a semitone below, so each test scales the error by the local semitone
                // width.
                double current = 432 * Math.pow(2, -currentNote / 12.0);
                double next = 432 * Math.pow(2, (-currentNote + 1) / 12.0);
                double previous = 432 * Math.pow(2, (-currentNote - 1) / 12.0);
                if (Math.abs((current - frequency) / (next - current)) < 0.1
                        || Math.abs((current - frequency) / (current - previous)) < 0.1) {
                    output = 1;
                    if (Math.abs((current - frequency) / (next - current)) < 0.05
                            || Math.abs((current - frequency) / (current - previous)) < 0.05) {
                        output = 2;
                    }
                    return output;
                }
            }
        }
        return output;
    }

    /**
     * Returns false only when a request had to be sent; the user's answer arrives later in
     * onRequestPermissionsResult. Below API 23 the permission is granted at install, so nothing is
     * asked.
     */
    public boolean requestPermissions() {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Is Marshmallow? - true");
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        Constants.APP_PERMISSION_REQUEST);
                hasPermissions = false;
                Log.d(TAG, "Check App Permissions");
            }
        } else {
            Log.d(TAG, "Is Marshmallow? - false");
            //  Pre-Marshmallow
        }
        return hasPermissions;
    }

    @Override
    public void onBackPressed() {
        //if the sliding menu is open then close it
        if (slidingMenuLayer != null && slidingMenuLayer.isOpened()) {
            slidingMenuLayer.closeLayer(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Each granted entry calls recreate() so the activity restarts with the permission;
            // the first denied entry shows a toast and ends the loop.
            case Constants.APP_PERMISSION_REQUEST: {
                if (grantResults != null && grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this, "All permissions are necessary for the 432 Player to work properly...", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            Log.d(TAG, "User confirmed permission");
                            recreate();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }


}
