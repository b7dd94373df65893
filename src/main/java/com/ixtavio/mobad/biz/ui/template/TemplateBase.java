/*
 * Builds one ad card in code and binds an ad item to it. The constructor lays out a backdrop, a
 * card with a media area sized by creative type, a title, a description and a button. Without a
 * size it also adds a close button. bindData then fills the texts and either the images or a video
 * presenter. A card tap goes to an interstitial or native template widget as an ad click. Image,
 * button and video taps pass through region(), which checks the bound item and its interaction
 * before telling the widget. reset and destroy clear the binding, and sendEvent drives the video.
 */
package com.ixtavio.mobad.biz.ui.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.mobad.biz.ui.AdWidget;
import com.ixtavio.mobad.biz.ui.model.Size;
import com.ixtavio.mobad.biz.ui.util.ViewUtils;
import com.ixtavio.mobad.biz.ui.widget.interstitial.InterstitialListener;
import com.ixtavio.mobad.biz.ui.widget.nativetemplet.NativeTempletWidget;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.video.presenter.AdVideoListener;
import com.ixtavio.mobad.video.presenter.AdVideoPresenter;

import java.util.List;

/**
 * One ad template: a card with the media of its creative type (2 image, 3 up to three images,
 * 6 video, 7 vertical video, 8 end card with an icon), the title, the description and a button.
 * A tap on the card is an ad click; taps on the image, the video and the button are region clicks
 * (NonClickBt, Video, ClickBt), reported only when the material's interaction allows them. Video
 * templates take the events "pause" and "resume".
 */
public abstract class TemplateBase implements AdVideoListener {
    private static final String TAG = "TemplateBase";
    protected final Context context;
    private final AdWidget widget;
    private final int creativeType;
    private final RelativeLayout contentView;
    private final TextView title;
    private final TextView desc;
    private final LinearLayout images;
    private final FrameLayout videoFrame;
    /**
     * Created on the first bindData of a video template and kept across reset.
     */
    private AdVideoPresenter video;
    /**
     * Null before bindData and after reset, which makes every click handler and sendEvent do
     * nothing.
     */
    private AdItemData adItem;

    /** @param size the embedding size of a native template, null for a full-screen interstitial */
    protected TemplateBase(Context context, AdWidget widget, int creativeType, Size size) {
        this.context = context;
        this.widget = widget;
        this.creativeType = creativeType;
        // Only a size with both sides positive lets the card fill its parent; a size of 0 by 300
        // still wraps the card's height.
        boolean sized = size != null && size.getWidth() > 0 && size.getHeight() > 0;
        contentView = new RelativeLayout(context);
        // Without a size, a translucent black backdrop covers the screen around the card; a sized
        // template gets plain white.
        contentView.setBackgroundColor(size == null ? 0x99000000 : Color.WHITE);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        card.setPadding(pad, pad, pad, pad);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before binding and after reset.
                if (adItem == null) return;
                int[] pos = location(v);
                // Only these two widget kinds receive an ad click; any other AdWidget gets nothing
                // from a card tap.
                if (widget instanceof InterstitialListener) {
                    ((InterstitialListener) widget).onAdClick(v, pos, adItem);
                } else if (widget instanceof NativeTempletWidget) {
                    ((NativeTempletWidget) widget).onAdClick(v, pos, adItem);
                }
            }
        });
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sized ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The side margins let the dimmed backdrop show around a full-screen card.
        if (size == null) cardParams.setMargins(dp(24), 0, dp(24), 0);
        contentView.addView(card, cardParams);
        if (size == null) {
            // a full-screen interstitial closes through its listener's release()
            TextView close = text(contentView, 20, Color.WHITE);
            close.setText(com.heytap.msp.mobad.api.R.string.mobad_close_bt_txt);
            close.setBackgroundColor(0xCC333333);
            close.setPadding(pad, pad / 2, pad, pad / 2);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    widget.release();
                }
            });
            // text() attached the close view with LinearLayout params; these RelativeLayout rules
            // replace them and pin the button to the top right, 12dp in from each edge.
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.setMargins(0, pad, pad, 0);
            close.setLayoutParams(closeParams);
        }

        // Fixed media heights by type: 8 gives 64dp, 7 gives 320dp, 6 gives 180dp, and every other
        // type, such as 2 or 3, gives 200dp.
        int mediaHeight = creativeType == 8 ? dp(64) : creativeType == 7 ? dp(320) : creativeType == 6 ? dp(180) : dp(200);
        // In a sized card, every type except 8 gets height 0 with weight 1, so the media fills
        // what is left after the title, description and button; the end card keeps its fixed 64dp.
        LinearLayout.LayoutParams mediaParams = sized && creativeType != 8
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaHeight);
        // Exactly one of images and videoFrame is non-null, and later methods branch on which one
        // it is.
        if (creativeType == 6 || creativeType == 7) {
            images = null;
            videoFrame = new FrameLayout(context);
            videoFrame.setBackgroundColor(Color.BLACK);
            card.addView(videoFrame, mediaParams);
        } else {
            videoFrame = null;
            images = new LinearLayout(context);
            // A tap on the image strip is a NonClickBt region click and must pass the interaction
            // check in region().
            images.setOnClickListener(regionClick(ClickRegion.NonClickBt));
            card.addView(images, mediaParams);
        }
        title = text(card, 16, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        desc = text(card, 14, Color.DKGRAY);
        Button button = new Button(context);
        button.setText(com.heytap.msp.mobad.api.R.string.mobad_click_bt_txt);
        button.setOnClickListener(regionClick(ClickRegion.ClickBt));
        card.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindData(AdItemData adItem) {
        this.adItem = adItem;
        // Needs a material list with at least one entry; only the first material is shown.
        MaterialData material = adItem.getMaterialDataList().get(0);
        title.setText(material.getTitle());
        desc.setText(material.getDesc());
        if (videoFrame != null) {
            // Creates the presenter once; later rebinds and the resume event reuse it.
            if (video == null) video = new AdVideoPresenter(context, this, videoFrame);
            video.showAd(adItem);
        } else {
            // Clears images from an earlier bind so a rebind does not stack them.
            images.removeAllViews();
            List<MaterialFileData> files = material.getImgFileList();
            // Type 3 shows up to three images and every other image type at most one. For example,
            // type 3 with 5 files shows 3, type 2 with 5 files shows 1, and an empty list leaves
            // the strip empty.
            int count = creativeType == 3 ? Math.min(3, files.size()) : Math.min(1, files.size());
            for (int i = 0; i < count; i++) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(ViewUtils.decodeBitmap(files.get(i).getPath(), 0, 0));
                // Makes the image follow the pressed state of the strip it sits in.
                image.setDuplicateParentStateEnabled(true);
                // Width 0 with weight 1 gives each image an equal share of the strip's width.
                images.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        // A native template counts as shown once it is bound; the interstitial dialog reports its own show.
        if (widget instanceof NativeTempletWidget) {
            ((NativeTempletWidget) widget).onViewClick(contentView, adItem);
        }
    }

    public RelativeLayout getContentView() {
        return contentView;
    }

    public void reset() {
        // Releases the player but keeps the presenter, so a later bindData calls showAd on the
        // same instance.
        if (video != null) video.release();
        if (images != null) images.removeAllViews();
        adItem = null;
    }

    public void destroy() {
        reset();
        // Also detaches the card and the close button, leaving the content view empty.
        contentView.removeAllViews();
    }

    public void sendEvent(String event) {
        LogTool.debug(TAG, "event=" + event);
        // Image templates have no presenter and unbound templates have no item, so events are
        // dropped in both cases.
        if (video == null || adItem == null) return;
        // "pause" hides the video and "resume" shows the bound item again through showAd; any
        // other event is only logged.
        if ("pause".equals(event)) {
            video.hide();
        } else if ("resume".equals(event)) {
            video.showAd(adItem);
        }
    }

    @Override
    public void onClickType(View v, ClickRegion clickRegion) {
        // Region clicks reported by the video presenter pass the same interaction check as image
        // and button taps.
        region(v, clickRegion);
    }

    @Override
    public void onError(int code, String msg) {
        // Video errors and completion are only logged, and the views stay as they are.
        LogTool.warn(TAG, "video error " + code + " " + msg);
    }

    @Override
    public void onComplete() {
        LogTool.debug(TAG, "video complete");
    }

    private View.OnClickListener regionClick(final ClickRegion clickRegion) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                region(v, clickRegion);
            }
        };
    }

    private void region(View v, ClickRegion clickRegion) {
        // A click counts only when an item is bound and ViewUtils allows the region for that
        // item's interaction; the widget gets the tapped view's screen position.
        if (adItem != null && ViewUtils.isValidClickWithInteraction(adItem, clickRegion)) {
            widget.onRegionClick(v, location(v), adItem, clickRegion);
        }
    }

    private TextView text(ViewGroup parent, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        // Always adds the view at the end of the parent with LinearLayout params; when the parent
        // is the RelativeLayout, the caller replaces them.
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(int value) {
        return ScreenTool.dip2px(context, value);
    }

    private static int[] location(View v) {
        int[] pos = new int[2];
        // Fills pos with the view's top-left corner in screen coordinates, x then y.
        v.getLocationOnScreen(pos);
        return pos;
    }
}
