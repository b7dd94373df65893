package com.ixtavio.cmn.module.ui.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A view that draws one filled shape (white by default) over its whole size.
 */
public abstract class ShapeView extends View {
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the full view size, padding included. Subclasses draw with paint, which is a white
        // fill by default.
        drawShape(canvas, getWidth(), getHeight());
    }

    public abstract void drawShape(Canvas canvas, int width, int height);
}
