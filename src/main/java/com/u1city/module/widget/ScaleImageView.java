/*
 * Keeps the width offered by the parent and derives the height from the drawable's intrinsic
 * proportions; without a usable drawable or width it measures as a plain ImageView.
 */
package com.u1city.module.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes its width from the layout and its height from the picture's aspect
 * ratio (for the staggered goods grid).
 */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Falls back when there is nothing to scale by: no drawable, a drawable with no intrinsic
        // size such as a plain colour, or a zero width.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Integer math: width 300 with a 400 by 600 picture gives 300 * 600 / 400 = 450.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
