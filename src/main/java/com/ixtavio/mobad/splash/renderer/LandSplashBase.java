/*
 * Builds the landscape splash layout in the constructor, with every control hidden. Subclasses
 * reveal controls through the bind methods: bindMaterialInfo shows the click button,
 * bindSkipButton the skip text, and bindCloseButton the close mark. Close handling on the close
 * mark is bound separately by bindCloseArea. Taps on skip or close reach the listener's onClose
 * through bindCloseTrigger in SplashBase.
 */
package com.ixtavio.mobad.splash.renderer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.splash.SplashCallback;
import com.ixtavio.mobad.splash.SplashParams;

/**
 * Landscape splash: the ad above a bottom area (view id 2) holding the click button and the skip
 * button; a close button sits at the top right.
 */
public abstract class LandSplashBase extends SplashBase {
    protected final View clickBtnView;
    private final TextView skipView;
    private final TextView closeView;

    /**
     * The views are created here, but each stays GONE until its bind method runs, so an ad without
     * that feature simply shows nothing.
     */
    protected LandSplashBase(Context context, SplashParams splashParams, SplashCallback callback, View adClickView) {
        super(context, splashParams, callback, adClickView);
        RelativeLayout bottom = new RelativeLayout(context);
        // The id must stay 2, since the ad above is positioned against the bottom area by this id.
        bottom.setId(2);
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        button.setGravity(Gravity.CENTER);
        // Hidden until bindMaterialInfo.
        button.setVisibility(View.GONE);
        // A 176x38dp button centred in the bottom area.
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(ScreenTool.dip2px(context, 176), ScreenTool.dip2px(context, 38));
        blp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottom.addView(button, blp);
        // Kept as a View but always a TextView, which bindMaterialInfo relies on when it casts to
        // set the text.
        clickBtnView = button;
        skipView = new TextView(context);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        // Hidden until bindSkipButton.
        skipView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        slp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        slp.addRule(RelativeLayout.CENTER_VERTICAL);
        bottom.addView(skipView, slp);
        // The bottom area spans the width and is 64dp high, at the bottom of the root.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenTool.dip2px(context, 64));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottom, lp);
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        // Hidden until bindCloseButton.
        closeView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Added after the bottom area, so in the RelativeLayout it is drawn over anything added
        // before it.
        rootLayout.addView(closeView, clp);
    }

    /** Shows the click button once there is a material to act on. */
    protected void bindMaterialInfo(MaterialData materialData) {
        ((View) clickBtnView.getParent()).bringToFront();
        ((TextView) clickBtnView).setText("查看详情");
        // Shown only after the bottom area is raised to the front, so an ad layout added later
        // does not cover the button.
        clickBtnView.setVisibility(View.VISIBLE);
    }

    protected void bindSkipButton(AdItemData adItemData) {
        skipView.setVisibility(View.VISIBLE);
        // A tap on skip reports onClose, just as the close mark does.
        bindCloseTrigger(skipView);
    }

    protected void bindCloseButton(AdItemData adItemData) {
        closeView.setVisibility(View.VISIBLE);
        // Raised again because views added after the constructor would otherwise be drawn over it.
        closeView.bringToFront();
    }

    protected void bindCloseArea(AdItemData adItemData) {
        // Only binds the tap; the mark stays invisible unless bindCloseButton also runs, so a
        // visible, working close mark needs both.
        bindCloseTrigger(closeView);
    }
}
