/*
 * A black frame layout that turns its measure specs into exact sizes with a 16:9 width-to-height
 * ratio, then lets FrameLayout measure its children at that size.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * 宽高比容器，宽高比为16:9
 */
public final class RatioFrameLayout extends FrameLayout {
    public RatioFrameLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        // 宽高比 16:9
        int ratioWidth = 16;
        int ratioHeight = 9;

        // 计算最佳宽高
        int bestWidth = heightSize * ratioWidth / ratioHeight;
        int bestHeight = widthSize * ratioHeight / ratioWidth;

        // With both sizes exact, the parent's specs are kept even if they break the ratio.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // 最佳匹配
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // 宽度确定，高度自适应
            if (heightMode == MeasureSpec.AT_MOST) {
                // Example: a width fixed at 1080 with an at-most height of 500 gives height 500,
                // since 607 would exceed the limit, and the ratio no longer holds.
                heightSize = Math.min(bestHeight, heightSize);
            } else {
                heightSize = bestHeight;
            }
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // 高度确定，宽度自适应
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(bestWidth, widthSize);
            } else {
                widthSize = bestWidth;
            }
            widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // Compares room per ratio unit using integer division. Example: at most 1080 by 1920
            // gives 213 against 67, so the full width is used with height 607.
            if (heightSize / ratioHeight > widthSize / ratioWidth) {
                // 最适合的为宽度尺寸，采用宽度尺寸
                widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec(bestHeight, MeasureSpec.EXACTLY);
            } else {
                // 最适合的为高度尺寸，采用高度尺寸
                heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                widthSpec = MeasureSpec.makeMeasureSpec(bestWidth, MeasureSpec.EXACTLY);
            }
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // The height is limited and the width unspecified, so the full height is taken and the
            // width follows the ratio; the last branch does the same from the width when the
            // height is unspecified.
            heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            widthSpec = MeasureSpec.makeMeasureSpec(bestWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(bestHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthSpec, heightSpec);
    }
}
