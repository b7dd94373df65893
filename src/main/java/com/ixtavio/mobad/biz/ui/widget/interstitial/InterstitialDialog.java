/*
 * Shows one interstitial ad inside a FullScreenDialog whose theme follows the host activity's
 * fullscreen state. showAd takes the first item of the AdData and picks a template by the first
 * material's creative type. It binds the item to that template and sets the template's view as the
 * dialog content before showing it. Templates are built on first use and kept, and both release
 * and showAd (once it has a usable item) reset every existing template first. Back-key presses and
 * the dialog's shown event go to the InterstitialWidget listener, which the templates also
 * receive, and sendEvent forwards string events to the template matching the current item.
 */
package com.ixtavio.mobad.biz.ui.widget.interstitial;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.biz.ui.template.interstitial.InterstitialEndCardTemplate;
import com.ixtavio.mobad.biz.ui.template.interstitial.InterstitialGroupImageTemplate;
import com.ixtavio.mobad.biz.ui.template.interstitial.InterstitialImageTemplate;
import com.ixtavio.mobad.biz.ui.template.interstitial.InterstitialVerticalVideoTemplate;
import com.ixtavio.mobad.biz.ui.template.interstitial.InterstitialVideoTemplate;
import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

import java.util.List;

public final class InterstitialDialog implements DialogInterface.OnKeyListener, DialogInterface.OnShowListener {

    private Activity activity;

    private FullScreenDialog dialog;

    private AdItemData adItem;

    /**
     * Each template field serves one supported creative type; it stays null until that type is
     * first shown and is then reused by later showAd calls, while release only resets it.
     */
    private InterstitialImageTemplate singleImageWidget;

    private InterstitialGroupImageTemplate groupImageWidget;

    private InterstitialVideoTemplate videoWidget;

    private InterstitialVerticalVideoTemplate verticalVideoWidget;

    private InterstitialEndCardTemplate endCardWidget;

    /**
     * Root view of the template currently bound; showAd clears it before choosing a template, so
     * an unknown type leaves it null and nothing is shown.
     */
    private RelativeLayout contentView;

    private InterstitialWidget listener;

    public InterstitialDialog(Activity activity,InterstitialWidget listener) {
        this.activity = activity;
        this.listener = listener;
        // The fullscreen translucent theme is picked only when ScreenTool reports the activity as
        // fullscreen, so the dialog's title-less window hides the status bar only when the host
        // does.
        int theme = (ScreenTool.isFullScreen(this.activity)) ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;
        this.dialog = new FullScreenDialog(this.activity,theme);
        // The dialog reports key presses and its shown event back to this object.
        this.dialog.setOnKeyListener(this);
        this.dialog.setOnShowListener(this);
    }

    /**
     * Resets every template built so far and dismisses the dialog if showing; exceptions are
     * logged and swallowed, so a failure in one reset skips the remaining resets and the dismiss.
     */
    public final void release() {
        try {
            if(this.singleImageWidget != null)
                this.singleImageWidget.reset();
            if(this.groupImageWidget != null)
                this.groupImageWidget.reset();
            if(this.videoWidget != null)
                this.videoWidget.reset();
            if(this.verticalVideoWidget != null)
                this.verticalVideoWidget.reset();
            if(this.endCardWidget != null)
                this.endCardWidget.reset();
            if(this.dialog.isShowing())
                this.dialog.dismiss();
        } catch (Exception e) {
            LogTool.logException("InterstitialWidgetImpl","",e);
        }
    }

    /**
     * Returns without any change when adData is null or has no items; otherwise it replaces
     * whatever was shown before.
     */
    public final void showAd(AdData adData) {
        try {
            LogTool.debug("InterstitialWidgetImpl","show adData=" + ((adData != null)?adData.toString():"null"));
            if(adData == null)
                return;
            List<AdItemData> adItemDataList = adData.getAdItemList();
            if(adItemDataList == null || adItemDataList.size() <= 0)
                return;
            // Only the first item and its first material are used; adItem is stored before the
            // material lookup, so an empty material list throws after adItem has been replaced,
            // and the catch below only logs it.
            this.adItem = adItemDataList.get(0);
            MaterialData materialData = this.adItem.getMaterialDataList().get(0);
            if(this.adItem == null || materialData == null)
                return;
            // Resets all existing templates and dismisses the dialog before binding, so the new
            // item starts from reset templates and a dismissed dialog.
            if(this.singleImageWidget != null)
                this.singleImageWidget.reset();
            if(this.groupImageWidget != null)
                this.groupImageWidget.reset();
            if(this.videoWidget != null)
                this.videoWidget.reset();
            if(this.verticalVideoWidget != null)
                this.verticalVideoWidget.reset();
            if(this.endCardWidget != null)
                this.endCardWidget.reset();
            if(this.dialog.isShowing())
                this.dialog.dismiss();
            if(this.contentView != null)
                this.contentView = null;
            // Creative type picks the template: 2 single image, 3 group image, 6 video, 7 vertical
            // video, 8 end card, each created on first use. Any other value only logs a warning,
            // leaving contentView null so the dialog stays dismissed.
            switch(materialData.getCreativeType()) {
                case 2:
                    if(this.singleImageWidget == null)
                        this.singleImageWidget = new InterstitialImageTemplate(this.activity,this.listener);
                    this.singleImageWidget.bindData(this.adItem);
                    this.contentView = this.singleImageWidget.getContentView();
                    break;
                case 3:
                    if(this.groupImageWidget == null)
                        this.groupImageWidget = new InterstitialGroupImageTemplate(this.activity,this.listener);
                    this.groupImageWidget.bindData(this.adItem);
                    this.contentView = this.groupImageWidget.getContentView();
                    break;
                case 6:
                    if(this.videoWidget == null)
                        this.videoWidget = new InterstitialVideoTemplate(this.activity,this.listener);
                    this.videoWidget.bindData(this.adItem);
                    this.contentView = this.videoWidget.getContentView();
                    break;
                case 7:
                    if(this.verticalVideoWidget == null)
                        this.verticalVideoWidget = new InterstitialVerticalVideoTemplate(this.activity,this.listener);
                    this.verticalVideoWidget.bindData(this.adItem);
                    this.contentView = this.verticalVideoWidget.getContentView();
                    break;
                case 8:
                    if(this.endCardWidget == null)
                        this.endCardWidget = new InterstitialEndCardTemplate(this.activity,this.listener);
                    this.endCardWidget.bindData(this.adItem);
                    this.contentView = this.endCardWidget.getContentView();
                    break;
                default:
                    LogTool.warn("InterstitialWidgetImpl","unknow creativeType, please check your creativeType is video");
            }
            if(this.contentView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    this.contentView.setForceDarkAllowed(false);
                // Returns true while the dialog is showing, so touches that no child view consumes
                // stop at the content root; once isShowing is false they pass on as unhandled.
                this.contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        return isShowing();
                    }
                });
                // Content fills the dialog window in both dimensions, and show() triggers onShow,
                // which reports the item to the listener.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.setContentView(this.contentView, params);
                dialog.show();
                // From Android P the dialog window may lay out into the display cutout on the
                // short edges; this is applied to the window attributes after show().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
                    windowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    dialog.getWindow().setAttributes(windowParams);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // mirror the host activity's fullscreen flags onto the dialog
                    int flag = this.activity.getWindow().getDecorView().getSystemUiVisibility();
                    int newFlag = View.SYSTEM_UI_FLAG_VISIBLE;
                    // Example: with both LAYOUT_FULLSCREEN and FULLSCREEN set on the activity,
                    // newFlag becomes LAYOUT_FULLSCREEN | LAYOUT_STABLE | FULLSCREEN |
                    // IMMERSIVE_STICKY; with only FULLSCREEN it is FULLSCREEN | IMMERSIVE_STICKY,
                    // and with neither it stays VISIBLE, which is zero.
                    if ((flag & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        newFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    if ((flag & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN)
                        newFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    dialog.getWindow().getDecorView().setSystemUiVisibility(newFlag);
                }
            }
        } catch (Exception e) {
            LogTool.logException("InterstitialWidgetImpl","",e);
        }
    }

    /**
     * Routes the event to the template matching the current item's first material type. Nothing
     * happens before showAd has stored an item, and a template never created or an unlisted type
     * drops the event. There is no try block here, so an exception from the material lookup or the
     * template reaches the caller.
     */
    public final void sendEvent(String event) {
        if(this.adItem != null) {
            MaterialData materialData = this.adItem.getMaterialDataList().get(0);
            switch (materialData.getCreativeType()) {
                case 2:
                    if(this.singleImageWidget != null)
                        this.singleImageWidget.sendEvent(event);
                    break;
                case 3:
                    if(this.groupImageWidget != null)
                        this.groupImageWidget.sendEvent(event);
                    break;
                case 6:
                    if(this.videoWidget != null)
                        this.videoWidget.sendEvent(event);
                    break;
                case 7:
                    if(this.verticalVideoWidget != null)
                        this.verticalVideoWidget.sendEvent(event);
                    break;
                case 8:
                    if(this.endCardWidget != null)
                        this.endCardWidget.sendEvent(event);
                    break;
            }
        }
    }

    /**
     * False when the activity is finishing, the dialog is null or the check throws; the result is
     * logged on every call, including each touch on the content root.
     */
    public final boolean isShowing() {
        boolean isShowing = false;
        try {
            isShowing = !this.activity.isFinishing() && this.dialog != null && this.dialog.isShowing();
        } catch (Exception e) {
            LogTool.logException("InterstitialWidgetImpl","isShowing",e);
        }
        LogTool.debug("InterstitialWidgetImpl","isShowing=" + isShowing);
        return isShowing;
    }

    /**
     * Handles only the back key while showing: on ACTION_DOWN it notifies the listener and
     * consumes the event, so the listener hears once per press. ACTION_UP and other keys return
     * false and fall through to the dialog's default handling.
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this.listener != null)
                        this.listener.onKeyEvent(event,this.adItem);
                    eventHandled = true;
                }
            }
        } catch (Exception e) {
            LogTool.logException("InterstitialWidgetImpl","",e);
        }
        LogTool.debug("InterstitialWidgetImpl","dialog onKey=" + keyCode + ",keyEvent=" + ((event.toString() != null) ? event : "") + eventHandled);
        return eventHandled;
    }

    /**
     * Fires after show() and sends the current content view and item to the listener's
     * onViewClick.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        try {
            if(this.listener != null)
                this.listener.onViewClick(this.contentView,this.adItem);
        } catch (Exception e) {
            LogTool.logException("InterstitialWidgetImpl","",e);
        }
        LogTool.debug("InterstitialWidgetImpl","dialog show");
    }

}
