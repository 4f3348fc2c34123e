/*
 * Draws the image clipped to a circle centred in the view, with the shorter side as its diameter.
 * It clips the canvas before ImageView does its own drawing.
 */
package com.dravilia.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的ImageView
 */
public class CircleImageView extends ImageView {

    private Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side keeps the circle inside the view: a 200x100 view gets radius 50,
        // centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reused on every frame, so it is emptied before the new circle is added.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to this draw, so later drawing on the canvas is not
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
