package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the video view of a self-render ad; tells its callback when its window becomes visible
 * again (the page came back), so the video can resume.
 */
public class VideoContainer extends FrameLayout {
    private Callback callback;

    public VideoContainer(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This also fires when the view is first attached to a visible window, not only on return,
        // so onResume must tolerate repeats; other states are ignored.
        if (visibility == View.VISIBLE && callback != null) {
            callback.onResume();
        }
    }

    public interface Callback {
        void onResume();
    }
}
