/*
 * Draws text with a black outline by keeping a second TextView whose paint strokes the glyphs at
 * width 2. That outline view mirrors this view's text, layout params, measurement and layout. It
 * is drawn onto the same canvas right before this view's own fill, so the fill lies on top of the
 * stroke.
 */
package com.norneVio.OPPONativeAD;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class OPPOStrokeTextView extends TextView {
	/**
	 * Built in each constructor with the same context, attributes and style, so its font size and
	 * face match this view.
	 */
	private TextView outlineTextView = null;

	public OPPOStrokeTextView(Context context) {
		super(context);
		outlineTextView = new TextView(context);
		init();
	}

	public OPPOStrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		outlineTextView = new TextView(context, attrs);
		init();
	}
	public OPPOStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		outlineTextView = new TextView(context, attrs, defStyle);
		init();
	}

	public  void  init(){
		TextPaint outlinePaint = outlineTextView.getPaint();
		outlinePaint.setStrokeWidth(2); // 描边宽度
		outlinePaint.setStyle(Paint.Style.STROKE); // 描边种类
		outlineTextView.setTextColor(0xFF000000);
		// Gravity is copied once at construction, so a later setGravity on this view does not
		// reach the outline.
		outlineTextView.setGravity(this.getGravity());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		outlineTextView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharSequence outlineText = outlineTextView.getText();
		// Text is copied only during measure, so a new text reaches the outline on the next
		// measure pass, and postInvalidate then redraws it.
		if (outlineText == null || !outlineText.equals(getText())) {
			outlineTextView.setText(getText());
			postInvalidate();
		}
		outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		outlineTextView.layout(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Outline first, then the normal fill, so the stroke shows only around the glyph edges.
		outlineTextView.draw(canvas);
		super.onDraw(canvas);
	}
}
