/*
 * A view that forwards its attach and detach events to one listener, and its window visibility as
 * onShown or onHidden. setListener replays the current state, so a listener set after attachment
 * still gets onAttached and the current visibility.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.view.View;

final class VisibilityView extends View {
    public interface VisibilityListener {
        void onAttached();

        void onDetached();

        void onShown();

        void onHidden();
    }

    private boolean attached = false;
    /**
     * Starts as GONE, so any dispatch before the first window visibility change reports hidden.
     */
    private int visibility = View.GONE;

    public VisibilityView(Context context) {
        super(context);
    }

    private VisibilityListener listener;

    public final void setListener(VisibilityListener l) {
        listener = l;
        if (attached && l != null) {
            l.onAttached();
        }
        dispatchVisibility();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (listener != null) {
            listener.onAttached();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (listener != null) {
            listener.onDetached();
        }
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.visibility = visibility;
        dispatchVisibility();
    }

    /**
     * Reports on every call, even when visibility has not changed, so a listener can receive
     * onShown or onHidden several times in a row.
     */
    private void dispatchVisibility() {
        if (listener == null) {
            return;
        }


        if (visibility == View.VISIBLE) {
            listener.onShown();
        } else {
            listener.onHidden();
        }
    }
}
