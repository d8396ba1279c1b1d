/*
 * Replaces the parent's rounded-rectangle outline with a circle centred in the view, so the
 * picture is clipped round. A white 2dp ring is then stroked on top of the clipped picture, after
 * the clip has been restored.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A round avatar with a white outer ring.
 */
public class RoundedImageViewExcircle extends RoundedImageView {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageViewExcircle(Context context) {
        super(context);
        init();
    }

    public RoundedImageViewExcircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    private float radius() {
        // Half the shorter side, so a 100 by 80 view clips to a circle of radius 40.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void outline(Path path) {
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius(), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the radius shrinks by half the stroke width to keep
        // the whole ring inside the circle; e.g. radius 40 and stroke 6 draw at 37.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius() - ring.getStrokeWidth() / 2, ring);
    }
}
