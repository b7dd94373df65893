/*
 * Holds a white root RelativeLayout and swaps one native template's view inside it for each ad
 * item. showAd reads the first material's creative type, resets any existing templates and removes
 * the previous content. It then binds the item to the video, vertical video or end card template,
 * attaches that template's view and makes the root visible. A null item, a null material and an
 * unknown type are reported as status 2, 3 and 4 through the NativeTempletWidget listener's
 * reportVideoEvent. getView hands out the same root on every call, and release destroys the
 * templates, empties the root and hides it.
 */
package com.ixtavio.mobad.biz.ui.widget.nativetemplet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.template.nativetemplet.NativeEndCardTemplate;
import com.ixtavio.mobad.biz.ui.template.nativetemplet.NativeVerticalVideoTemplate;
import com.ixtavio.mobad.biz.ui.template.nativetemplet.NativeVideoTemplate;
import com.ixtavio.mobad.biz.ui.util.ViewUtils;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;

public final class NativeTempletImpl {

    private Context context;

    private Size config;

    private RelativeLayout rootLayout;

    private RelativeLayout contentView;

    private AdItemData adItem;

    private NativeVideoTemplate videoWidget;

    private NativeVerticalVideoTemplate verticalVideoWidget;

    private NativeEndCardTemplate endCardWidget;

    private NativeTempletWidget listener;

    public NativeTempletImpl(Context context, Size config,NativeTempletWidget listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.rootLayout = new RelativeLayout(this.context);
        ViewUtils.setBackground(this.rootLayout,new ColorDrawable(Color.WHITE));
        // The root starts hidden and becomes visible only once attachContent adds a template view.
        this.rootLayout.setVisibility(View.GONE);
        // Both config values must be positive to size the root through ScreenTool.dip2px; for
        // example, width 320 with height 0 falls back to WRAP_CONTENT for both dimensions.
        if(config.getWidth() > 0 && config.getHeight() > 0)
            this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenTool.dip2px(this.context, config.getWidth()),ScreenTool.dip2px(this.context, config.getHeight())));
        else
            this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing when the chosen template gave no view, so the root keeps its previous
     * visibility.
     */
    private void attachContent() {
        if(this.contentView == null)
            return;
        this.rootLayout.addView(this.contentView);
        this.rootLayout.setVisibility(View.VISIBLE);
        this.rootLayout.invalidate();
    }

    /**
     * Destroys rather than resets the templates, then removes all children and hides the root;
     * exceptions are only logged.
     */
    public final void release() {
        try {
            if(this.videoWidget != null)
                this.videoWidget.destroy();
            if(this.verticalVideoWidget != null)
                this.verticalVideoWidget.destroy();
            if(this.endCardWidget != null)
                this.endCardWidget.destroy();
            if(this.rootLayout.getChildCount() > 0)
                this.rootLayout.removeAllViews();
            this.rootLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            LogTool.logException("NativeTempletWidgetImpl","",e);
        }
    }

    public final void showAd(AdItemData adItem) {
        try {
            LogTool.debug("NativeTempletWidgetImpl","show adItemData=" + ((adItem != null)?adItem.toString():"null"));
            // Status 2 is reported for a null item, before any existing content is touched.
            if(adItem == null) {
                this.listener.reportVideoEvent(2);
                return;
            }
            // An empty material list throws here and is only logged, with no status reported and
            // the item not kept.
            MaterialData materialData = adItem.getMaterialDataList().get(0);
            this.adItem = adItem;
            // adItem was already stored, so with a null material sendEvent finds the item but
            // skips it. Status 3 is reported, and the old content stays attached.
            if(materialData == null) {
                this.listener.reportVideoEvent(3);
                return;
            }
            if(this.videoWidget != null)
                this.videoWidget.reset();
            if(this.verticalVideoWidget != null)
                this.verticalVideoWidget.reset();
            if(this.endCardWidget != null)
                this.endCardWidget.reset();
            // Detaches the previous template view so the root holds at most one content view;
            // attachContent adds the new one.
            if(this.contentView != null) {
                this.rootLayout.removeView(this.contentView);
                this.contentView = null;
            }
            // Types 6, 7 and 8 select the video, vertical video and end card templates, each built
            // once with the shared config and listener and then reused. Any other type reports
            // status 4 after the old view has already been removed.
            switch (materialData.getCreativeType()) {
                case 6:
                    if(this.videoWidget == null)
                        this.videoWidget = new NativeVideoTemplate(this.context,this.config,this.listener);
                    this.videoWidget.bindData(adItem);
                    this.contentView = this.videoWidget.getContentView();
                    attachContent();
                    break;
                case 7:
                    if(this.verticalVideoWidget == null)
                        this.verticalVideoWidget = new NativeVerticalVideoTemplate(this.context,this.config,this.listener);
                    this.verticalVideoWidget.bindData(adItem);
                    this.contentView = this.verticalVideoWidget.getContentView();
                    attachContent();
                    break;
                case 8:
                    if(this.endCardWidget == null)
                        this.endCardWidget = new NativeEndCardTemplate(this.context,this.config,this.listener);
                    this.endCardWidget.bindData(adItem);
                    this.contentView = this.endCardWidget.getContentView();
                    attachContent();
                    break;
                default:
                    this.listener.reportVideoEvent(4);
            }
        } catch (Exception e) {
            LogTool.logException("NativeTempletWidgetImpl","playVideo",e);
        }
    }

    /**
     * Routes the event to the template for the stored item's first material type. Nothing happens
     * without an item, with a null material, for other types, or when that template was never
     * built. An empty material list throws to the caller, since there is no try block here.
     */
    public final void sendEvent(String event) {
        if(this.adItem != null) {
            MaterialData materialData = this.adItem.getMaterialDataList().get(0);
            if(materialData != null) {
                switch (materialData.getCreativeType()) {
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
    }

    /**
     * Callers can embed this root once; later showAd calls change only its child.
     */
    public final View getView() {
        return this.rootLayout;
    }

}
