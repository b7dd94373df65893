package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The view group an app puts a native ad's views in; the ad watches its touches and visibility.
 * Its touch listener sees every touch before the children handle it, and does not stop them.
 */
public class NativeAdContainer extends FrameLayout {
    private OnTouchListener touchListener;

    public NativeAdContainer(Context context) {
        super(context);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Kept here instead of being handed to the view, so dispatchTouchEvent can call it without
        // letting it consume touches.
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's return value is ignored, so it only observes; the event always continues
        // to the children.
        if (touchListener != null) touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
