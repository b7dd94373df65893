/*
 * Renders a portrait splash ad as one picture that fills the area above a bottom strip. createView
 * must run before bindData: it builds adLayout holding a full-size imageView and attaches it to
 * rootLayout above the sibling with id 1. bindData decodes the first image file of the first
 * material to the screen width by the screen height minus the bottom bar height, binds the picture
 * as a click area, reports exposure and then signals the listener. release detaches the picture,
 * recycles the decoded bitmap and drops the listener.
 */
package com.ixtavio.mobad.splash.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * 竖屏图片开屏广告展示，图片位于底部栏上方
 */
public final class ImgSplash extends PortraitSplashBase {

  private static final String TAG = "ImgSplash";

  /**
   * Decoded ad picture, owned by this object; release recycles it and nulls it, so a second
   * release skips it.
   */
  private Bitmap bitmap;

  /**
   * 图片
   */
  private ImageView imageView;

  /**
   * 构造方法
   */
  public ImgSplash(Context context, SplashParams splashParams, View adClickView,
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
    // Only the first material entry is read, so the material list is expected to hold at least one
    // item.
    MaterialData materialData = adItemData.getMaterialDataList().get(0);
    if (materialData == null) {
      return;
    }
    bindAdInfo(adItemData);
    // 透明按钮
    bindClickArea(imageView, adItemData, ClickRegion.NonClickBt);
    // 图片
    List<MaterialFileData> materialFileDataList = materialData.getImgFileList();
    // With no usable image file the picture stays empty, yet exposure and render success are still
    // reported below.
    if (materialFileDataList != null && materialFileDataList.size() > 0 && materialFileDataList.get(0) != null) {
      MaterialFileData imgFileData = materialFileDataList.get(0);
      // The decode box is the screen minus the bottom bar, e.g. a 1920 px screen with a 160 px bar
      // gives 1760 px of height.
      int imgContainerHeight = com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenHeight(context) - SplashUtils.getBottomBarHeight(context);
      bitmap = SplashUtils.decodeImage(imgFileData.getPath(), com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenWidth(context), imgContainerHeight);
      // A failed decode reports error 10208 and returns before exposure, close area and success,
      // so a failed render is never reported as shown.
      if (bitmap == null) {
        listener.onRenderFailed(10208, AdErrorMessages.getMessage(10208));
        return;
      }
      // The view keeps FIT_XY stretching from createView unless SplashUtils.needMatrixScale
      // returns true for the container and bitmap sizes, in which case it switches to MATRIX
      // scaling.
      if (SplashUtils.needMatrixScale(imgContainerHeight, com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenWidth(context), bitmap.getHeight(), bitmap.getWidth())) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
      }
      imageView.setImageBitmap(bitmap);
    }
    // 素材渲染成功的曝光事件
    notifyExposed(buildExposeInfo(adData.extraInfo), adItemData);
    bindCloseArea(adItemData);
    // 其他信息
    bindExtraInfo(adItemData);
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
    //创建图片
    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    adLayout.addView(imageView, flp);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // RelativeLayout.ABOVE with id 1 only takes effect if rootLayout has a sibling with that id;
    // the picture then ends at that view's top edge.
    rlp.addRule(RelativeLayout.ABOVE, 1);
    rootLayout.addView(adLayout, rlp);
  }

  @Override
  public final void onShow() {
    //不需要放开
  }

  @Override
  public final void release() {
    // Teardown failures are caught and only logged, so release never throws to its caller; an
    // exception skips the steps after it.
    try {
      if (imageView != null) {
        adLayout.removeView(imageView);
      }
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
        bitmap = null;
        com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "mImgBitmap.recycle()");
      }
      listener = null;
    } catch (Exception e) {
      com.ixtavio.cmn.an.logan.LogTool.debug(TAG, "");
    }
  }
}
