/*
 * An abstract view that paints a fixed dark-grey grid and then calls drawTrace so subclasses draw
 * over it. It records its size from onSizeChanged and shares one Paint with subclasses, resetting
 * the stroke, anti-aliasing and colour every frame.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import objects.AudioProcessor;

/**
 * Base of the Scope: draws a plain grid, then the trace that the subclass draws over it.
 */
public abstract class Graticule extends View {

    /**
     * Eight divisions give nine lines each way, including both edges.
     */
    private static final int DIVISIONS = 8;

    public AudioProcessor audio;

    protected Paint paint = new Paint();
    protected int width;
    protected int height;

    public Graticule(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas screen) {
        super.onDraw(screen);
        // The shared paint is reset on every draw, so settings the subclass leaves behind do not
        // affect the grid.
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(false);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i <= DIVISIONS; i++) {
            // Integer arithmetic truncates each position. With a width of 100, the lines fall at
            // 0, 12, 25, 37 and so on up to 100.
            screen.drawLine(width * i / DIVISIONS, 0, width * i / DIVISIONS, height, paint);
            screen.drawLine(0, height * i / DIVISIONS, width, height * i / DIVISIONS, paint);
        }
        // drawTrace comes last so the trace lies on top of the grid.
        drawTrace(screen);
    }

    protected abstract void drawTrace(Canvas screen);
}
