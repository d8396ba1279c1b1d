/*
 * Each draw rebuilds a clip path from the current size, clips the canvas to it, lets ImageView
 * draw inside, then restores the canvas. Subclasses change the shape by overriding outline.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners (8dp).
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the clip outline for the current size. */
    protected void outline(Path path) {
        // The 8dp corner radius in pixels, e.g. 24 px at density 3.
        float r = 8 * getResources().getDisplayMetrics().density;
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset before refilling, because addRoundRect adds to whatever the path already holds.
        clip.reset();
        outline(clip);
        // Saving, then restoring to that count, keeps the clip from affecting later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
