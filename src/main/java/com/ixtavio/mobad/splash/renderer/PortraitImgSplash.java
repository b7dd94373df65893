/*
 * Renders a portrait splash ad as one full-screen picture with a transparent click layer over it.
 * createView must run before bindData: it adds a full-size imageView to rootLayout and then an
 * empty full-size adLayout on top. bindData uses bindImgAdInfo, binds adLayout as the click
 * region, decodes the first image file of the first material at full screen size, reports exposure
 * and signals the listener. release removes the picture, recycles its bitmap and drops the
 * listener.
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
 * 竖屏全屏图片开屏广告展示
 */
public final class PortraitImgSplash extends PortraitSplashBase {

  private static final String TAG = "ImgSplash";

  private Bitmap bitmap;

  /**
   * 图片
   */
  private ImageView imageView;

  /**
   * 构造方法
   */
  public PortraitImgSplash(Context context, SplashParams splashParams, View adClickView,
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
    bindImgAdInfo(adItemData);
    // 透明按钮
    bindClickArea(adLayout, adItemData, ClickRegion.NonClickBt);
    // 图片
    List<MaterialFileData> materialFileDataList = materialData.getImgFileList();
    // With no usable image file the picture stays empty, yet exposure and render success are still
    // reported.
    if (materialFileDataList != null && materialFileDataList.size() > 0 && materialFileDataList.get(0) != null) {
      MaterialFileData imgFileData = materialFileDataList.get(0);
      // The decode box is the whole screen with no bottom bar subtracted, e.g. 1080 × 1920 px on
      // such a display.
      bitmap = SplashUtils.decodeImage(imgFileData.getPath(), com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenWidth(context), com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenHeight(context));
      // A failed decode reports error 10208 and returns before exposure, close area and success.
      if (bitmap == null) {
        listener.onRenderFailed(10208, AdErrorMessages.getMessage(10208));
        return;
      }
      // FIT_XY from createView stretches the picture unless SplashUtils.needMatrixScale returns
      // true for the screen and bitmap sizes, which switches to MATRIX scaling.
      if (SplashUtils.needMatrixScale(com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenHeight(context), com.ixtavio.cmn.an.syssvc.screen.ScreenTool.getScreenWidth(context), bitmap.getHeight(), bitmap.getWidth())) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
      }
      imageView.setImageBitmap(bitmap);
    }
    // 素材渲染成功的曝光事件
    notifyExposed(buildExposeInfo(adData.extraInfo), adItemData);
    bindCloseArea(adItemData);
    if (listener != null) {
      listener.onRenderSuccess();
    }
  }

  @Override
  public final void createView() {
    //创建图片
    imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The picture goes in first, so adLayout, added next, lies over it and covers the whole
    // picture as the click area.
    rootLayout.addView(imageView, flp);
    // 创建rl容器
    adLayout = new RelativeLayout(context);
    RelativeLayout.LayoutParams nonClickBtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    rootLayout.addView(adLayout, nonClickBtParams);
  }

  @Override
  public final void onShow() {
    //不需要放开
  }

  @Override
  public final void release() {
    // Teardown failures are caught and only logged, so release never throws; an exception skips
    // the later steps.
    try {
      if (imageView != null) {
        // The picture is removed from rootLayout, where createView placed it, before its bitmap is
        // recycled.
        rootLayout.removeView(imageView);
      }
      // The bitmap is nulled after recycling, so a repeated release skips it.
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
