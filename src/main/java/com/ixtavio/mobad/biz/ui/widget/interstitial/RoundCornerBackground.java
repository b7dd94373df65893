/*
 * Background shape filled with the inherited paint, rounded at the top and square at the bottom.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.ixtavio.cmn.module.ui.shape.ShapeView;

public final class RoundCornerBackground extends ShapeView {

    private float cornerRadius = 14f;

    public RoundCornerBackground(Context context) {
        super(context);
    }

    // Rounded top corners; the rect below squares off the bottom edge.
    @Override
    public final void drawShape(Canvas canvas, int width, int height) {
        // Example with height 100: the rounded rect spans 0 to 86 with radius 14, and the plain
        // rect spans 72 to 100, covering the lower rounded corners.
        canvas.drawRoundRect(new RectF(0, 0, width, height - cornerRadius),
                cornerRadius, cornerRadius, paint);
        canvas.drawRect(new RectF(0, height - cornerRadius * 2, width, height),
                paint);
    }

}
