package com.ixtavio.mobad.splash.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.splash.SplashCallback;
import com.ixtavio.mobad.splash.SplashParams;

import java.util.Map;

/**
 * What every splash renderer shares: the root layout it draws in, the callback it reports to and
 * the click, exposure and text helpers. Use: createView(), bindData(..), onShow(), release(); the
 * host shows the view getRootLayout() returns.
 */
public abstract class SplashBase {
    protected final Context context;
    protected final SplashParams params;
    protected final RelativeLayout rootLayout;
    protected RelativeLayout adLayout;
    /**
     * Not final and read at each event, so a swapped or cleared listener takes effect at once.
     * Every use checks for null.
     */
    protected SplashCallback listener;
    /** The view the host marks as the ad's click area; may be null. */
    protected final View adClickView;
    /**
     * Set on the first exposure report and never reset.
     */
    private boolean exposed;

    protected SplashBase(Context context, SplashParams params, SplashCallback callback, View adClickView) {
        this.context = context;
        this.params = params;
        this.listener = callback;
        this.adClickView = adClickView;
        // Built here so subclass constructors can add views to it right after super().
        rootLayout = new RelativeLayout(context);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public abstract void createView();

    public abstract void bindData(AdEventData adData);

    public abstract void onShow();

    public abstract void release();

    /** The host's click area counts as the click button. */
    protected void bindAdInfo(AdItemData adItemData) {
        // Does nothing when the host gave no click area.
        bindClickArea(adClickView, adItemData, ClickRegion.ClickBt);
    }

    protected void bindClickArea(View view, AdItemData adItemData, final ClickRegion region) {
        if (view == null) {
            return;
        }
        // Replaces any listener already on the view, including a close trigger.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so clicks after it is cleared are not
                // reported.
                if (listener != null) {
                    listener.onClick(region);
                }
            }
        });
    }

    protected Map<String, String> buildExposeInfo(Map<String, String> extraInfo) {
        // Passed through unchanged, so it may be null. Subclasses can override this to add fields.
        return extraInfo;
    }

    /** Reports the exposure once per renderer. */
    protected void notifyExposed(Map<String, String> exposeInfo, AdItemData adItemData) {
        // exposed is set only when a listener is present. With no listener, a later call can still
        // report.
        if (!exposed && listener != null) {
            exposed = true;
            listener.onExposed(exposeInfo);
        }
    }

    protected void bindCloseTrigger(View view) {
        if (view == null) {
            return;
        }
        // Replaces any click listener already set, so a view bound as a click area and then as a
        // close trigger only closes.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    protected void showText(TextView view, String text) {
        if (view != null) {
            // Null text shows as empty.
            view.setText(text != null ? text : "");
        }
    }

    /** Takes the view off its parent and drops its click listener. */
    protected void releaseView(View view) {
        if (view == null) {
            return;
        }
        // Dropping the listener stops the view from holding this renderer through its anonymous
        // listener.
        view.setOnClickListener(null);
        // Only a ViewGroup parent can remove the view; a detached view is left as is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
