package com.ixtavio.mobad.splash.renderer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.splash.SplashParams;
import com.ixtavio.mobad.splash.SplashUtils;

import java.util.List;

/**
 * Portrait splash: the ad above a bottom bar (view id 1) that shows the app's name. The host's
 * close container closes the splash; its virtual click views count as the click button.
 */
public abstract class PortraitSplashBase extends SplashBase {
    private final FrameLayout closeBtnContainer;
    private final List<View> virtualClickViews;
    private TextView appNameView;

    protected PortraitSplashBase(Context context, SplashParams splashParams, View adClickView,
                                 FrameLayout closeBtnContainer, List<View> virtualClickViewList) {
        // The callback comes from splashParams, so params.callback and the listener start out the
        // same.
        super(context, splashParams, splashParams.callback, adClickView);
        this.closeBtnContainer = closeBtnContainer;
        // The list is kept as passed, not copied. Views it holds when bindAdInfo runs are bound.
        this.virtualClickViews = virtualClickViewList;
    }

    /** Adds the bottom bar, id 1, that the ad layout is placed above. */
    protected void initCommonViews() {
        RelativeLayout bottomBar = new RelativeLayout(context);
        // Id 1 is the bar the ad layout is placed above.
        bottomBar.setId(1);
        bottomBar.setBackgroundColor(Color.WHITE);
        appNameView = new TextView(context);
        appNameView.setTextColor(Color.DKGRAY);
        appNameView.setGravity(Gravity.CENTER);
        bottomBar.addView(appNameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The height comes from getBottomBarHeight (100dp), so the bar and any code that sizes the
        // ad area use the same figure.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SplashUtils.getBottomBarHeight(context));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBar, lp);
    }

    @Override
    protected void bindAdInfo(AdItemData adItemData) {
        // The host's click area is bound first, then each virtual view. All of them report
        // ClickBt.
        super.bindAdInfo(adItemData);
        // A null list means there are no virtual click views.
        if (virtualClickViews != null) {
            for (View v : virtualClickViews) {
                bindClickArea(v, adItemData, ClickRegion.ClickBt);
            }
        }
    }

    /** A full-screen image has no bottom bar; the clicks are bound the same way. */
    protected void bindImgAdInfo(AdItemData adItemData) {
        bindAdInfo(adItemData);
    }

    /** Shows the app's name in the bottom bar. */
    protected void bindExtraInfo(AdItemData adItemData) {
        // appNameView is created by initCommonViews. Called before that, showText skips the null
        // view.
        showText(appNameView, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    protected void bindCloseArea(AdItemData adItemData) {
        // A null container leaves the splash without a close trigger, since bindCloseTrigger
        // ignores null.
        bindCloseTrigger(closeBtnContainer);
    }

    protected String getClickBtnText(AdItemData adItemData) {
        // The same text for every item; the item is not read.
        return "查看详情";
    }

    protected boolean hasLeftCornerMark() {
        // The mark flags come straight from the splash params.
        return params.leftCornerMark;
    }

    protected boolean hasMarkLogo() {
        return params.markLogo;
    }

    protected boolean hasRightTopMark() {
        return params.rightTopMark;
    }
}
