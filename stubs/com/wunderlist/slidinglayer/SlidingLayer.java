// Stand-in for the sliding-layer library, which no registry here serves: only the members that
// MainActivity calls. The layer starts closed and out of sight; opening shows it, closing hides it.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public boolean isOpened() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Ignores smoothAnim and shows the layer at once; the library animates the slide when asked.
     */
    public void openLayer(boolean smoothAnim) {
        setVisibility(View.VISIBLE);
    }

    public void closeLayer(boolean smoothAnim) {
        setVisibility(View.GONE);
    }
}
