/*
 * Renders a portrait splash ad as a background with a centered icon, title and description plus a
 * call-to-action button near the bottom. createView must run before bindData: inside adLayout it
 * stacks an asset background, a content column whose top offset depends on the corner marks, and a
 * hidden 176 × 38 dp button 40 dp above the bottom, then places adLayout in rootLayout above the
 * sibling with id 1. bindData binds ad info, makes adLayout and the button click regions, labels
 * and shows the button, decodes the first icon at 85 dp square, blurs it into the background,
 * reports exposure, fills the texts and signals success. release detaches views, recycles the
 * three bitmaps and clears the listener.
 */
package com.ixtavio.mobad.splash.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.splash.SplashParams;
import com.ixtavio.mobad.splash.SplashUtils;

import java.util.List;

/**
 * 竖屏图文混合广告展示
 */
public final class PortraitGraphicMixSplash extends PortraitSplashBase {

  private static final String TAG = "GraphicMixSplash";

  /**
   * 背景图片名称
   */
  private final String bgImgName = "opos_module_biz_ui_port_splash_graphic_mix_ad_bg_img.png";

  /**
   * 按钮图片名称
   */
  private final String clickBtnImgName = "opos_module_biz_ui_splash_click_bn_img.png";

  /**
   * 按钮按下时的图片名称
   */
  private final String clickBtnPressedImgName = "opos_module_biz_ui_splash_click_bn_img.png";

  /**
   * 标题左边的剪影名称
   */
  private final String titleLeftImgName = "opos_module_biz_ui_splash_title_tv_left_side_img.png";

  /**
   * 标题右边的剪影名称
   */
  private final String titleRightImgName = "opos_module_biz_ui_splash_title_tv_right_side_img.png";

  /**
   * icon背景图片名称
   */
  private final String iconBgImgName = "opos_module_biz_ui_port_splash_icon_bg_img.png";

  /**
   * 背景图
   */
  private Bitmap bgBitmap;

  /**
   * icon
   */
  private Bitmap iconBitmap;

  /**
   * 背景高斯图
   */
  private Bitmap blurBitmap;

  /**
   * 标题
   */
  private TextView titleView;

  /**
   * 描述
   */
  private TextView descView;

  /**
   * 信息容器
   */
  private RelativeLayout contentLayout;

  /**
   * 点击按钮
   */
  private com.ixtavio.cmn.module.ui.view.ImageTextButton clickButton;

  /**
   * 广告背景
   */
  private ImageView bgImageView;

  /**
   * 品牌标志图片
   */
  private com.ixtavio.cmn.module.ui.view.RoundImageView iconView;

  /**
   * 构造方法
   */
  public PortraitGraphicMixSplash(Context context, SplashParams splashParams, View adClickView,
      FrameLayout closeBtnContainer, List<View> virtualClickViewList) {
    super(context, splashParams, adClickView, closeBtnContainer, virtualClickViewList);
  }

  /**
   * 绑定数据
   */
  @Override
  public final void bindData(final AdEventData adData) {
    AdItemData adItemData = adData.adItemData;
    if (adItemData == null) {
      return;
    }
    // Only the first material entry is used; the material list is expected to hold at least one
    // item.
    MaterialData materialData = adItemData.getMaterialDataList().get(0);
    if (materialData == null) {
      return;
    }
    bindAdInfo(adItemData);
    // 其他信息
    bindExtraInfo(adItemData);
    // 透明按钮
    bindClickArea(adLayout, adItemData, ClickRegion.NonClickBt);
    // 点击按钮
    bindClickArea(clickButton, adItemData, ClickRegion.ClickBt);
    // The button stays hidden from createView until here, where it takes its label from
    // getClickBtnText and becomes visible.
    if (adItemData != null) {
      clickButton.setText(getClickBtnText(adItemData));
      clickButton.setVisibility(View.VISIBLE);
    }
    // icon
    List<MaterialFileData> iconFileDataList = materialData.getIconFileList();
    // The icon step runs only when a first icon entry exists; without it the background keeps just
    // the asset image, and exposure and success are still reported.
    if (iconFileDataList != null && iconFileDataList.size() > 0 && iconFileDataList.get(0) != null) {
      MaterialFileData iconFileData = iconFileDataList.get(0);
      // The decode target matches the 85 dp square that createView gives iconView.
      iconBitmap = SplashUtils.decodeIcon(
          iconFileData.getPath(),
          com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85),
          com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85));
      // A failed icon decode reports error 10208 and returns before exposure, close area, texts
      // and success, leaving the button already visible.
      if (iconBitmap == null) {
        listener.onRenderFailed(10208, AdErrorMessages.getMessage(10208));
        return;
      }
      // A blurred copy of the icon becomes bgImageView's background, under the asset bitmap set as
      // its image; if blurring returns null the background is unchanged.
      blurBitmap = com.ixtavio.cmn.module.ui.view.BlurUtils.blur(context, iconBitmap);
      if (blurBitmap != null) {
        SplashUtils.setBackground(bgImageView, new BitmapDrawable(blurBitmap));
      }
      iconView.setImageBitmap(iconBitmap);
    }
    // 素材渲染成功的曝光事件
    notifyExposed(buildExposeInfo(adData.extraInfo), adItemData);
    bindCloseArea(adItemData);
    // 标题和描述
    showText(titleView, materialData.getTitle());
    // Texts are set last; createView's single-line, ellipsized styling trims long values.
    showText(descView, materialData.getDesc());
    // After release the listener is null, so this callback is skipped then.
    if (listener != null) {
      listener.onRenderSuccess();
    }
  }

  /**
   * 创建视图
   */
  @Override
  public final void createView() {
    initCommonViews();
    // 创建rl容器
    adLayout = new RelativeLayout(context);
    //背景图
    bgImageView = new ImageView(context);
    bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // The background comes from bundled assets and is owned here until release recycles it.
    bgBitmap = com.ixtavio.cmn.an.io.assets.AssetUtils.loadBitmap(context, bgImgName);
    bgImageView.setImageBitmap(bgBitmap);
    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // As the first child of adLayout, the background is drawn beneath the content column and the
    // button added later.
    adLayout.addView(bgImageView, flp);

    // 信息容器
    contentLayout = new RelativeLayout(context);
    contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    // icon容器
    RelativeLayout iconContainer = new RelativeLayout(context);
    // Ids 2 and 3 place the title below the icon frame and the description below the title; they
    // resolve only among contentLayout's children, apart from the id 1 rule used in rootLayout.
    iconContainer.setId(2);
    // Around the 85 dp icon, 12 + 12 dp across and 8 + 16 dp down both give 109 dp, matching the
    // square below, with the icon sitting above the frame's center.
    iconContainer.setPadding(
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 12),
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 8),
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 12),
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 16)
    );
    SplashUtils.setBackground(iconContainer, com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, iconBgImgName));

    //icon
    iconView = new com.ixtavio.cmn.module.ui.view.RoundImageView(context, 33);
    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams bflp = new RelativeLayout.LayoutParams(
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85),
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85)
    );
    iconContainer.addView(iconView, bflp);
    RelativeLayout.LayoutParams iconContainerLayoutParams = new RelativeLayout.LayoutParams(
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 109),
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 109)
    );
    iconContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    contentLayout.addView(iconContainer, iconContainerLayoutParams);
    // 标题
    titleView = new TextView(context);
    titleView.setId(3);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextColor(Color.parseColor("#ffffff"));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    // Nine ems, one line and end ellipsizing together cap the title width and cut overflow with an
    // ellipsis.
    titleView.setMaxEms(9);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setSingleLine();
    // 加标题两侧的剪影
    Drawable leftTitleDrawable = com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, titleLeftImgName);
    // Silhouettes are half as wide as tall, based on the 22 sp title size; e.g. if sp2px(22) is 66
    // px the bounds are 33 × 66 px.
    leftTitleDrawable.setBounds(0, 0, com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 22) / 2,  com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 22));
    Drawable rightTitleDrawable = com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, titleRightImgName);
    rightTitleDrawable.setBounds(0, 0, com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 22) / 2,  com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 22));
    // setCompoundDrawables uses the bounds set above rather than intrinsic sizes, so they must be
    // set first.
    titleView.setCompoundDrawables(leftTitleDrawable, null, rightTitleDrawable,  null);
    // The gap between text and each silhouette equals the silhouette width.
    titleView.setCompoundDrawablePadding(com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 22) / 2);
    RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    title_params.addRule(RelativeLayout.BELOW, 2);
    title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    title_params.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 12);
    contentLayout.addView(titleView, title_params);
    // 描述
    descView = new TextView(context);
    descView.setGravity(Gravity.CENTER);
    descView.setTextColor(Color.parseColor("#ffffff"));
    descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    // The description uses the same single-line, ellipsized rules with a wider 13 em cap.
    descView.setMaxEms(13);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    descView.setSingleLine();
    RelativeLayout.LayoutParams desc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    desc_params.addRule(RelativeLayout.BELOW, 3);
    desc_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    desc_params.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 10);
    contentLayout.addView(descView, desc_params);

    RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    cp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The top offset is 144 dp when there is no left corner mark, no mark logo and no right top
    // mark, 182 dp when only the right top mark exists, and 202 dp whenever a left corner mark or
    // mark logo exists; these checks run in createView, so the state they read must be ready by
    // then.
    cp.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context,
            !hasLeftCornerMark() && !hasMarkLogo()? (
                !hasRightTopMark() ? 144 : 182
            ) : 202);
    adLayout.addView(contentLayout, cp);
    // 创建点击按钮，放在底部
    clickButton = new com.ixtavio.cmn.module.ui.view.ImageTextButton(context, clickBtnImgName, clickBtnPressedImgName);
    clickButton.setGravity(Gravity.CENTER);
    clickButton.setTextColor(Color.WHITE);
    clickButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    // The button stays hidden until bindData labels it, so an unbound ad shows no empty button.
    clickButton.setVisibility(View.GONE);
    RelativeLayout.LayoutParams clickBtLp = new RelativeLayout.LayoutParams(
            com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 176),
            com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 38)
    );
    clickBtLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    clickBtLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The button is 176 × 38 dp, centered and 40 dp above the bottom of adLayout, drawn over the
    // background.
    clickBtLp.bottomMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 40);
    adLayout.addView(clickButton, clickBtLp);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
    );
    // adLayout fills rootLayout but ends above the sibling with id 1, if rootLayout has one.
    rlp.addRule(RelativeLayout.ABOVE, 1);
    rootLayout.addView(adLayout, rlp);
  }

  @Override
  public final void onShow() {
    //不需要
  }

  /**
   * 释放资源
   */
  @Override
  public final void release() {
    // Teardown runs in one try; an exception stops the remaining steps and is only logged, so
    // release never throws.
    try {
      // The icon frame is a local in createView, so the icon is detached through its parent, which
      // is that RelativeLayout.
      if (iconView != null && iconView.getParent() != null) {
        ((RelativeLayout) iconView.getParent()).removeView(iconView);
      }
      // The background leaves adLayout before its bitmap is recycled.
      if (bgImageView != null) {
        adLayout.removeView(bgImageView);
      }
      // Each bitmap is nulled after recycling, so a repeated release skips it, and the isRecycled
      // check skips one already recycled.
      if (iconBitmap != null && !iconBitmap.isRecycled()) {
        iconBitmap.recycle();
        iconBitmap = null;
        com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "mIconBitmap.recycle()");
      }
      if (bgBitmap != null && !bgBitmap.isRecycled()) {
        bgBitmap.recycle();
        bgBitmap = null;
        com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "mBgBitmap.recycle()");
      }
      if (blurBitmap != null && !blurBitmap.isRecycled()) {
        blurBitmap.recycle();
        blurBitmap = null;
        com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "mBlurBitmap.recycle()");
      }
      // Texts are blanked before adLayout and the button are handed to releaseView.
      showText(titleView, "");
      showText(descView, "");
      releaseView(adLayout);
      releaseView(clickButton);
      // Clearing the listener stops the success callback in bindData, which checks it for null.
      listener = null;
    } catch (Exception e) {
      com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "");
    }
  }
}
