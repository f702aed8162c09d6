/*
 * A screen with no logic of its own: on creation it only sets the credits layout as its content.
 */
package com.pelvinix.musictuner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the credits, opened from the menu's credits row.
 */
public class CreditsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits);
    }
}
