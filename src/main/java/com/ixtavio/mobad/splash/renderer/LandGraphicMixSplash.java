/*
 * Renders a landscape splash ad as a blurred icon backdrop with a centered icon, title and
 * description. createView must run before bindData: it adds an asset background image to
 * rootLayout at full size, then adLayout above the sibling with id 2, holding a content column of
 * icon frame, title and description stacked through the ids 3 and 4. bindData binds ad and
 * material info, makes adLayout and clickBtnView click regions, binds the skip and close buttons,
 * decodes the first icon at 85 dp square, blurs it into the backdrop, reports exposure, fills the
 * texts and signals success. release detaches views, recycles the three bitmaps it holds and
 * clears the listener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.cmn.interaction.click.ClickRegion;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.event.entity.AdEventData;
import com.ixtavio.mobad.splash.SplashCallback;
import com.ixtavio.mobad.splash.SplashParams;
import com.ixtavio.mobad.splash.SplashUtils;

import java.util.List;

/**
 * 横屏图文混合广告展示
 */
public final class LandGraphicMixSplash extends LandSplashBase {

  private static final String TAG = "LandGraphicMixSplash";

  /**
   * icon背景图片名称
   */
  private final String iconBgImgName = "opos_module_biz_ui_land_splash_icon_bg_img.png";

  /**
   * 背景图片名称
   */
  private final String bgImgName = "opos_module_biz_ui_land_splash_graphic_mix_ad_bg_img.png";

  /**
   * 标题左边的剪影名称
   */
  private final String titleLeftImgName = "opos_module_biz_ui_splash_title_tv_left_side_img.png";

  /**
   * 标题右边的剪影名称
   */
  private final String titleRightImgName = "opos_module_biz_ui_splash_title_tv_right_side_img.png";

  /**
   * icon
   */
  private Bitmap iconBitmap;
  /**
   * 背景高斯图
   */
  private Bitmap blurBitmap;

  /**
   * 背景图
   */
  private Bitmap bgBitmap;

  /**
   * 广告title
   */
  private TextView titleView;
  /**
   * 广告desc
   */
  private TextView descView;

  /**
   * 广告背景
   */
  private ImageView bgImageView;

  /**
   * 品牌标志图片
   */
  private com.ixtavio.cmn.module.ui.view.RoundImageView iconView;

  /**
   * icon容器
   */
  private RelativeLayout iconContainer;

  /**
   * 构造方法
   */
  public LandGraphicMixSplash(Context context, SplashParams splashParams,
      final SplashCallback splashCallback, final View adClickView) {
    super(context, splashParams, splashCallback, adClickView);
  }

  /**
   * 绑定数据
   */
  @Override
  public final void bindData(final AdEventData adData) {
    // 1. 数据判断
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
    // 2. 广告信息
    bindAdInfo(adItemData);
    // 3. 素材信息
    bindMaterialInfo(materialData);
    // 4. 点击区域+透明按钮
    bindClickArea(adLayout, adItemData, ClickRegion.NonClickBt);// 透明按钮
    // 5. 点击按钮
    bindClickArea(clickBtnView, adItemData, ClickRegion.ClickBt);// 点击按钮
    // 6. 跳过按钮
    bindSkipButton(adItemData);
    // 7. icon
    List<MaterialFileData> iconFileDataList = materialData.getIconFileList();
    // The icon step runs only when a first icon entry exists; without it the backdrop shows just
    // the asset image, and exposure and success are still reported.
    if (iconFileDataList != null && iconFileDataList.size() > 0 && iconFileDataList.get(0) != null) {
      MaterialFileData iconFileData = iconFileDataList.get(0);
      // The decode target is the same 85 dp square that createView gives iconView, so the bitmap
      // matches its on-screen box.
      iconBitmap = SplashUtils.decodeIcon(
          iconFileData.getPath(),
          com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85),
          com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85)
      );
      // A failed icon decode reports error 10208 and returns before exposure, close binding, texts
      // and success.
      if (iconBitmap == null) {
        listener.onRenderFailed(10208, AdErrorMessages.getMessage(10208));
        return;
      }
      // A blurred copy of the icon becomes bgImageView's background, with the asset bitmap set as
      // its image in createView drawn over it; if blurring returns null the background is left
      // unchanged.
      blurBitmap = com.ixtavio.cmn.module.ui.view.BlurUtils.blur(context, iconBitmap);
      if (blurBitmap != null) {
        SplashUtils.setBackground(bgImageView, new BitmapDrawable(blurBitmap));
      }
      iconView.setImageBitmap(iconBitmap);
    }
    // 素材渲染成功的曝光事件
    notifyExposed(buildExposeInfo(adData.extraInfo), adItemData);
    // 8. 关闭按钮区域
    bindCloseButton(adItemData);
    bindCloseArea(adItemData);
    // 标题和描述
    showText(titleView, materialData.getTitle());
    // Title and description are filled last; the single-line, ellipsized styling from createView
    // trims long text.
    showText(descView, materialData.getDesc());
    // After release the listener is null, so the success callback is skipped then.
    if (listener != null) {
      listener.onRenderSuccess();
    }
  }

  @Override
  public final void createView() {
    //背景
    bgImageView = new ImageView(context);
    bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    // The background comes from bundled assets rather than the ad; this object owns the bitmap
    // until release recycles it.
    bgBitmap = com.ixtavio.cmn.an.io.assets.AssetUtils.loadBitmap(context, bgImgName);
    bgImageView.setImageBitmap(bgBitmap);
    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Adding the background to rootLayout before adLayout keeps adLayout and its content drawn on
    // top of it.
    rootLayout.addView(bgImageView, flp);
    // 创建rl容器
    adLayout = new RelativeLayout(context);
    // 中间信息容器
    RelativeLayout contentContainer = new RelativeLayout(context);
    contentContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    // icon容器
    iconContainer = new RelativeLayout(context);
    // Ids 3 and 4 let the title sit below the icon frame and the description below the title;
    // RelativeLayout rules only resolve among contentContainer's own children.
    iconContainer.setId(3);
    // 7 dp of padding on every side around the 85 dp icon gives exactly the 99 dp square set
    // below: 85 + 7 + 7 = 99.
    iconContainer.setPadding(
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 7),
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 7),
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 7),
      com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 7)
    );
    SplashUtils.setBackground(iconContainer, com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, iconBgImgName));

    //icon
    iconView = new com.ixtavio.cmn.module.ui.view.RoundImageView(context, 50);
    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams bflp = new RelativeLayout.LayoutParams(
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85),
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 85)
    );
    iconContainer.addView(iconView, bflp);
    RelativeLayout.LayoutParams iconContainerLayoutParams = new RelativeLayout.LayoutParams(
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 99),
        com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 99)
    );
    iconContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    contentContainer.addView(iconContainer, iconContainerLayoutParams);
    // 标题
    titleView = new TextView(context);
    titleView.setId(4);
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextColor(Color.parseColor("#ffffff"));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
    titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    // Nine ems, one line and end ellipsizing together cap the title width and cut overflow with an
    // ellipsis.
    titleView.setMaxEms(9);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setSingleLine();
    // 加标题两侧的剪影
    Drawable leftTitleDrawable = com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, titleLeftImgName);
    // Each silhouette is half as wide as it is tall, both based on the 21 sp title size; e.g. if
    // sp2px(21) is 63 px the bounds are 31 × 63 px, as integer division drops the half pixel.
    leftTitleDrawable.setBounds(0, 0, com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 21) / 2,  com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 21));
    Drawable rightTitleDrawable = com.ixtavio.cmn.an.io.assets.AssetUtils.loadDrawable(context, titleRightImgName);
    rightTitleDrawable.setBounds(0, 0, com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 21) / 2,  com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 21));
    // setCompoundDrawables draws with the bounds set above rather than intrinsic sizes, which is
    // why the bounds are set first.
    titleView.setCompoundDrawables(leftTitleDrawable, null, rightTitleDrawable,  null);
    // The gap between the text and each silhouette equals the silhouette width.
    titleView.setCompoundDrawablePadding(com.ixtavio.cmn.an.syssvc.screen.ScreenTool.sp2px(context, 21) / 2);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.BELOW, 3);
    titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    titleParams.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 14);
    contentContainer.addView(titleView, titleParams);
    // 描述
    descView = new TextView(context);
    descView.setGravity(Gravity.CENTER);
    descView.setTextColor(Color.parseColor("#ffffff"));
    descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    // The description gets the same single-line, ellipsized treatment with a wider 13 em cap.
    descView.setMaxEms(13);
    descView.setEllipsize(TextUtils.TruncateAt.END);
    descView.setSingleLine();
    RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    descParams.addRule(RelativeLayout.BELOW, 4);
    descParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    descParams.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 7);
    contentContainer.addView(descView, descParams);
    RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    cp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The content column is centered horizontally and pushed 62 dp down from the top of adLayout.
    cp.topMargin = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.dip2px(context, 62);
    adLayout.addView(contentContainer, cp);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // adLayout fills rootLayout but ends above the sibling with id 2, if rootLayout has one.
    rlp.addRule(RelativeLayout.ABOVE, 2);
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
    // All teardown runs in one try; an exception stops the remaining steps, including clearing the
    // listener, and is only logged.
    try {
      // The icon leaves its frame and the background leaves rootLayout before their bitmaps are
      // recycled, so neither view is still attached when its bitmap is recycled.
      if (iconContainer != null && iconView != null) {
        iconContainer.removeView(iconView);
      }
      if (rootLayout != null && bgImageView != null) {
        rootLayout.removeView(bgImageView);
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
      // 设置文字
      showText(titleView, "");
      showText(descView, "");
      releaseView(adLayout);
      releaseView(clickBtnView);
      // Clearing the listener stops the success callback in bindData, which checks it for null.
      listener = null;
    } catch (Exception e) {
      com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "");
    }
  }
}
