/*
 * Loads an OPPO native-advance ad for an interstitial slot, fills an inflated layout with its
 * title, description, button text and optional logo, and caches the finished container by ad id
 * until it is shown. loadAdSource initialises the SDK with the app id, and setActivity must come
 * before any load or open because inflation, binding and sizing all use mActivity. A load reports
 * success only after the container is stored in mNativeAdvanceContainerMap, so openIntersitial can
 * find it. openIntersitial sizes the container to the screen orientation and hands it to ADManager
 * as a plaque, and the close button releases the ad data and asks ADManager to close that plaque.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.R;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

public class OPPOAdvanceVideoAgent{
	private static final String TAG = "OPPOAdvanceVideoAgent";
	private static final String AGENTNAME = "OPPOAdvanceVideo";

	Activity mActivity;
	// 按广告id维护已加载好的NativeAdvanceContainer
	SparseArray<NativeAdvanceContainer> mNativeAdvanceContainerMap = new SparseArray<>();

	public OPPOAdvanceVideoAgent() {
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Reports no status to any ADParam; it only initialises the shared OppoUtils instance with the
	 * source's app id and the current activity.
	 */
	public void loadAdSource(ADSourceParam adSourceParam) {
		// 初始化OPPO 原生广告
		OppoUtils.getmInstance().init(adSourceParam.getAppId(), mActivity);
	}
	/**
	 * Does nothing, so a splash load through this agent never changes the param's status.
	 */
	public void loadSplash(ADParam adParam) {

	}
	/**
	 * Results arrive asynchronously through the listener. The param ends in load-fail on an SDK
	 * failure, a null or invalid first item, or a failed logo download. It ends in load-success
	 * only once the container is cached.
	 */
	public void loadIntersitial(final ADParam adParam) {
		VigameLog.i(TAG, "loadIntersitial,adParam.getId()= " + adParam.getId());
		NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(mActivity, adParam.getCode(), new INativeAdvanceLoadListener() {
			@Override
			public void onAdSuccess(final List<INativeAdvanceData> iNativeAdvanceDataList) {
				// A null or empty list matches neither branch, so the param's status is left as it
				// was.
				if (iNativeAdvanceDataList != null && iNativeAdvanceDataList.size() > 0) {
					// Only the first item is used; any further items in the list are ignored.
					final INativeAdvanceData data = iNativeAdvanceDataList.get(0);
					VigameLog.i(TAG, "加载原生advance广告成功，进行大图和logo加载");
					if (data == null || !data.isAdValid()) {
						// 无广告数据，直接认为是加载失败
						VigameLog.e(TAG, "iNativeAdData=null or iNativeAdData.isAdValid()=false, setStatusLoadFail");
						ADManager.getInstance().onADTJ(adParam, 0, 0);
						adParam.setStatusLoadFail();
						return;
					}

					// Inflated without a parent, so it stays detached until openIntersitial passes
					// it to ADManager; the cast requires the layout's root view to be a
					// NativeAdvanceContainer.
					final NativeAdvanceContainer nativeAdvanceContainer = (NativeAdvanceContainer) mActivity.getLayoutInflater().inflate(R.layout.native_advance_text_video, null);

					TextView tvTitle = nativeAdvanceContainer.findViewById(R.id.title_tv);
					tvTitle.setText(data.getTitle() != null ? data.getTitle() : "");
					TextView tvDesc = nativeAdvanceContainer.findViewById(R.id.desc_tv);
					tvDesc.setText(data.getDesc() != null ? data.getDesc() : "");
					TextView clickBnText = nativeAdvanceContainer.findViewById(R.id.click_bn);
					clickBnText.setText(data.getClickBnText() != null ? data.getClickBnText() : "");
					// The SDK data is released before the plaque is closed; the cached container
					// is not removed from mNativeAdvanceContainerMap here.
					nativeAdvanceContainer.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VigameLog.i(TAG, "onClick close");
							data.release();
							closeIntersitial(adParam);
						}
					});
					// 注册点击区域
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(nativeAdvanceContainer.findViewById(R.id.click_bn));
					// The button and the whole container are both passed as clickable views.
					clickableViews.add(nativeAdvanceContainer);
					data.bindToView(mActivity, nativeAdvanceContainer, clickableViews);
					// 设置交互监听
					data.setInteractListener(new INativeAdvanceInteractListener() {
						@Override
						public void onClick() {
							VigameLog.i(TAG, "原生advance广告点击");
							adParam.onClicked();
							ADManager.getInstance().onADTJ(adParam, 2, 1);
						}

						@Override
						public void onShow() {
							VigameLog.i(TAG, "原生advance广告展示");
						}

						// Errors after binding are reported as a failed open, not a failed load.
						@Override
						public void onError(int ret, String msg) {
							VigameLog.i(TAG, "原生advance广告出错，ret:" + ret + "," + "msg:" + msg);
							adParam.openFail();
							ADManager.getInstance().onADTJ(adParam, 0, 0);
						}
					});
					int creativeMode = data.getCreativeType();
					// 视频类素材绑定播放视图
					if(creativeMode == 13){
						MediaView mediaView = nativeAdvanceContainer.findViewById(R.id.video_container);
						// Playback events are only logged and never change the param's status.
						data.bindMediaView(mActivity, mediaView, new INativeAdvanceMediaListener() {
							@Override
							public void onVideoPlayStart() {
								VigameLog.d(TAG, "onVideoPlayStartReport");
							}

							@Override
							public void onVideoPlayComplete() {
								VigameLog.d(TAG, "onVideoPlayComplete");
							}

							@Override
							public void onVideoPlayError(int code, String msg) {
								VigameLog.d(TAG, "onVideoPlayError :code = " + code + ",msg = " + msg);
							}
						});
					}
					// 加载logo图
					if (data.getLogoFile() != null){
						NormalLoadPictrue loader = new NormalLoadPictrue();
						// The download finishes asynchronously, so success is reported from
						// onLoaded; a failed logo fails the whole load even though the text and
						// binding are already done.
						loader.getPicture(data.getLogoFile().getUrl(), new NormalLoadPictrue.PicLoadListener() {
							@Override
							public void onLoaded(Bitmap bitmap) {
								VigameLog.i(TAG, "加载原生advance Logo标签成功,setStatusLoadSuccess");
								((ImageView) nativeAdvanceContainer.findViewById(R.id.logo_iv)).setImageBitmap(bitmap);
								// Cached before setStatusLoadSuccess, so a caller reacting to
								// success finds the container in the map.
								mNativeAdvanceContainerMap.put(adParam.getId(), nativeAdvanceContainer);
								ADManager.getInstance().onADTJ(adParam, 0, 1);
								adParam.setStatusLoadSuccess();
							}

							@Override
							public void onFail() {
								VigameLog.i(TAG, "加载原生advance Logo标签失败,setStatusLoadFail");
								ADManager.getInstance().onADTJ(adParam, 0, 0);
								adParam.setStatusLoadFail();
							}
						});
					}else {
						VigameLog.i(TAG, "无logo图，不需加载,setStatusLoadSuccess");
						mNativeAdvanceContainerMap.put(adParam.getId(), nativeAdvanceContainer);
						ADManager.getInstance().onADTJ(adParam, 0, 1);
						adParam.setStatusLoadSuccess();
					}
				}
			}

			@Override
			public void onAdFailed(int ret, String msg) {
				VigameLog.i(TAG, "加载原生advance广告失败,错误码：" + ret + "," + "msg:" + msg);
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
			}
		});
		// Starts the request; everything above runs later, inside the listener callbacks.
		nativeAdvanceAd.loadAd();
	}

	public void openSplash(ADParam adParam) {

	}

	/**
	 * Clears openResultSent before reporting this open's result. A missing container (never
	 * loaded, load failed, or logo still downloading) is reported as a failed open.
	 */
	public void openIntersitial(ADParam adParam) {
		VigameLog.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
		adParam.openResultSent = false;
		NativeAdvanceContainer nativeAdvanceContainer = mNativeAdvanceContainerMap.get(adParam.getId());
		if (nativeAdvanceContainer != null) {
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

			// 竖屏按屏宽、横屏按屏高设置尺寸
			int orientation = mActivity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// For example, a screen width of 1080 gives (int)(1080 * 0.95) = 1026 wide in
				// portrait; in landscape a height of 1080 gives (int)(1080 * 0.9) = 972 high, and
				// the other side wraps content.
				adParams.width = (int) (OppoUtils.getmInstance().getScreenWidth(mActivity) * 0.95);
				adParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				adParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				adParams.height = (int) (OppoUtils.getmInstance().getScreenHeight(mActivity) * 0.9);
			}
			// The orientation-based layout params are passed with the container, so ADManager
			// places it at that size.
			ADManager.getInstance().addPlaque(nativeAdvanceContainer, adParam, adParams);
			ADManager.getInstance().onADTJ(adParam, 1, 1);
			adParam.openSuccess();
		} else {
			adParam.openFail();
			ADManager.getInstance().onADTJ(adParam, 1, 0);
		}
	}

	public void closeIntersitial(ADParam adParam) {
		VigameLog.i(TAG, "closeIntersitial");
		ADManager.getInstance().closeAd("plaque");
		adParam.setStatusClosed();
	}

	public String getAgentName() {
		return AGENTNAME;
	}
}
