/*
 * Shows a full-screen splash ad built from the heytap mobad native ad SDK, with the app's own
 * title, version and icon at the top. There are two ways in: pass already-fetched ad data, or pass
 * an ad id so that showAd loads one and AdListener hands the first usable ad to openByData. Either
 * way initView runs first. It attaches the splash layout, then starts a display countdown and a
 * load timer, both of which close the splash when they expire. openByData fetches the ad picture
 * and fills the views only if the load timer is still alive. closeAD is the single exit, and
 * clearing countDownTimerForLoad is what marks the splash as closed.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.R;
import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.norneVio.ADAgents.OPPONativeAgent;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.List;

public class OPPONativeSplash {
	private final static String TAG = "OppoNativeSplash";
	/**
	 * Static, so it is shared by every instance; initView sets it to true and removeSplash sets it
	 * back to false.
	 */
	public static boolean isApOpened = false;
	
	private CountDownTimer countDownTimer;
	/**
	 * Besides timing out a slow picture, this field marks the splash as open: closeAD nulls it,
	 * and closeAD and onLoaded both return early when it is null.
	 */
	CountDownTimer countDownTimerForLoad;


	ViewGroup splash_container;

	private TextView  app_title,
			app_desc;
	private ImageView app_icon;


	private NativeAd mNativeAd = null;

	TextView skipView;

	private String APP_TITLE = "";
	private String APP_DESC = "";
	ADParam mADParam = null;
	RelativeLayout mRootView=null;
	/**
	 * Set only when the picture arrives; closeAD reports openFail whenever the splash closes while
	 * this is still false.
	 */
	boolean isLoaded = false;


	/**
	 * Ad data was fetched elsewhere, so the short timers apply: 5000 ms to display and 4000 ms to
	 * load the picture.
	 */
	public void openSplash(ADParam param, INativeAdData adData ){
		VigameLog.i(TAG, "openSplash - adparam="+param.toString());
		mADParam = param;

		initView(false);
		openByData(adData);
	}

	/**
	 * appId and appKey are only logged; the ad must still be fetched, so both timers get 9000 ms.
	 */
	public void openSplash(String adId,String appId,String appKey){
		VigameLog.i(TAG, "openSplash - id = "+adId+ " appId = " + appId + "  appKey = " + appKey);

		initView(true);
		showAd(VigameLoader.mActivity, adId);
	}

	public boolean isApOpened() {
		return isApOpened;
	}

	/**
	 * With isNeedWait false, a picture that is not ready after 4000 ms closes the splash one
	 * second before the 5000 ms countdown would.
	 */
	private void initView(boolean isNeedWait) {
		VigameLog.i(TAG, "initView ----  ");
		// Reuses a splash layout already in the activity, or else inflates one and gives it to
		// ADManager under "splash"; the activity lookups below only find views once that layout is
		// attached.
		mRootView = VigameLoader.mActivity.findViewById(R.id.oppo_splash_layout);
		if(mRootView == null){
			mRootView = (RelativeLayout) View.inflate(VigameLoader.mActivity,R.layout.activity_splash,null);
			ADManager.getInstance().addView("splash",mRootView);
		}
		splash_container = VigameLoader.mActivity.findViewById(R.id.splash_container);

		app_title = VigameLoader.mActivity.findViewById(R.id.app_title);
		app_desc = VigameLoader.mActivity.findViewById(R.id.app_desc);
		app_icon = VigameLoader.mActivity.findViewById(R.id.app_icon);

		skipView = VigameLoader.mActivity.findViewById(R.id.skip_view);
		skipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAD();
			}
		});

		initAppInfo();

		// createTimer cancels any earlier countdown before replacing it, so reopening never leaves
		// two countdowns running.
		createTimer(isNeedWait?9000:5000);
		countDownTimer.start();

		createTimerForLoad(isNeedWait?9000:4000);
		countDownTimerForLoad.start();

		isApOpened = true;

	}

	/**
	 * The view teardown is posted to the root view's queue, but the status change and the agent
	 * cleanup happen immediately.
	 */
	private void removeSplash() {

		VigameLog.i(TAG,"removeSplash");
		isApOpened = false;
		if(mRootView!=null){
			mRootView.post(new Runnable() {
				@Override
				public void run() {
					mRootView.removeAllViews();
					mRootView.setVisibility(View.INVISIBLE);

					mRootView.setVisibility(View.INVISIBLE);
					if(mRootView.getParent()!=null){
						((ViewGroup)mRootView.getParent()).removeView(mRootView);
					}
				}
			});

		}
		if(mADParam!=null)
			mADParam.setStatusClosed();
		OPPONativeAgent.getInstance().cleanNativeSplash();
	}

	private void createTimer(long delayTime ){
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		// Ticks every 100 ms so the seconds label changes soon after each boundary.
		countDownTimer = new CountDownTimer(delayTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows the remaining whole seconds rounded up. For example 4300 ms left gives 4+1=5, so
				// the label reads "跳过5s".
				skipView.setText("跳过"+((millisUntilFinished/1000)+1)+"s");
			}

			@Override
			public void onFinish() {
				closeAD();
			}
		};
	}

	private void createTimerForLoad(long delayTime ){
		if(countDownTimerForLoad!=null){
			countDownTimerForLoad.cancel();
		}
		// closes the splash if the ad picture has not loaded in time
		countDownTimerForLoad = new CountDownTimer(delayTime, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				closeAD();
			}
		};
	}

	/**
	 * This can be called more than once, from skip, either timer, a click or a failure callback;
	 * only the first call closes, later ones find the load timer gone and return.
	 */
	final void closeAD() {
		if(countDownTimerForLoad == null){
			return;
		}
		// The SDK ad is destroyed before the reference is dropped, and only ads loaded through
		// showAd are held here.
		if(mNativeAd != null){
			mNativeAd.destroyAd();
			mNativeAd = null;
		}
		if(countDownTimerForLoad != null){
			countDownTimerForLoad.cancel();
			countDownTimerForLoad = null;
		}
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		// Skip, timeout, click before load and any failure all count as a failed open unless the
		// picture was shown.
		if(mADParam!=null&&!isLoaded){
			mADParam.openFail();
		}
		removeSplash();
	}

	/**
	 * Empty APP_TITLE and APP_DESC fall back to the app label and versionName; if the package
	 * lookup fails, the stack trace is printed and the header views stay unchanged.
	 */
	private void initAppInfo() {
		try {
			final PackageManager packageManager = VigameLoader.mActivity.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(VigameLoader.mActivity.getPackageName(), 0);
			final int labelRes = packageInfo.applicationInfo.labelRes;
			if(TextUtils.isEmpty(APP_TITLE)){
				APP_TITLE = VigameLoader.mActivity.getResources().getString(labelRes);
			}
			if(TextUtils.isEmpty(APP_DESC)){
				APP_DESC = packageInfo.versionName;
			}
			app_title.setText(APP_TITLE);
			app_desc.setText(APP_DESC);

			Drawable  draw = packageInfo.applicationInfo.loadIcon(packageManager);
			app_icon.setImageDrawable(draw);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * splash_container must already be set by initView, because every lookup below searches inside
	 * it.
	 */
	private void openByData(final INativeAdData data){
		VigameLog.i(TAG, "openByData ----  ");
		if(data==null||!data.isAdValid()){
			closeAD();
			return ;

		}
		final ImageView picView = splash_container.findViewById(R.id.img_pic);
		final TextView descView = splash_container.findViewById(R.id.tv_desc);
		final TextView titleView = splash_container.findViewById(R.id.tv_title);
		final LinearLayout lLayout=splash_container.findViewById(R.id.ll_contanier);
		final RelativeLayout pic = splash_container.findViewById(R.id.rl_pic);

		String picUrl = null;
		// Prefers the first icon file's URL, falls back to the first image file, and with neither
		// the splash closes at once.
		if(data.getIconFiles()!=null&&data.getIconFiles().size()>0&&data.getIconFiles().get(0).getUrl()!=null){
			picUrl = data.getIconFiles().get(0).getUrl();
		}else if(data.getImgFiles()!=null&&data.getImgFiles().size()>0&&data.getImgFiles().get(0)!=null){
			picUrl = data.getImgFiles().get(0).getUrl();
		}else{
			picUrl = null;
		}
		if(picUrl!=null){
			new NormalLoadPictrue(VigameLoader.mActivity).getPicture(picUrl, new NormalLoadPictrue.PicLoadListener() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					VigameLog.i(TAG, "onLoaded Bitmap----  ");
					// closeAD drops the load timer, so a picture arriving after the splash closed
					// shows nothing.
					if(countDownTimerForLoad==null){
						return;
					}else{
						countDownTimerForLoad.cancel();
					}

					isLoaded = true;
					picView.setImageBitmap(bitmap);
					descView.setText(data.getDesc()!=null?data.getDesc():"");
					titleView.setText(data.getTitle()!=null?data.getTitle():"");

					// The SDK is told the ad was shown only after the picture and texts are in
					// place.
					data.onAdShow(splash_container);

					if(mADParam!=null) {
						mADParam.openSuccess();
					}
					// Reported with codes 1,1 here; load failures use 0,0 and clicks use 2,1.
					ADManager.getInstance().onADTJ(mADParam,1,1);
				}

				@Override
				public void onFail() {
					closeAD();
				}
			});
		}else{
			VigameLog.d(TAG, "mINativeAdData.getIconFiles().get(0).size() == 0");
			closeAD();
		}

		// A click forwards to the SDK first, then reports, and then closes, so the click is
		// recorded before closeAD destroys the ad.
		splash_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				data.onAdClick(v);
				if(mADParam!=null){
					mADParam.onClicked();
				}
				ADManager.getInstance().onADTJ(mADParam,2,1);
				closeAD();
			}
		});
	}


	/**
	 * Each call builds a new NativeAd and keeps it in mNativeAd so closeAD can destroy it.
	 */
	public void showAd(Activity activity, String adId) {

		AdListener adListener = new AdListener();

		mNativeAd = new NativeAd(activity, adId, adListener);
		mNativeAd.loadAd();

		VigameLog.d(TAG, "SplashActivity showAd");
	}

	public class AdListener implements INativeAdListener {


		@Override
		public void onAdSuccess(List<INativeAdData> ads) {
			VigameLog.i(TAG, "OPPONativeAgent-loadSplash-onAdSuccess");
			// Only the first ad is used, and it must be valid and have at least one icon file;
			// otherwise the splash reports 0,0 and closes.
			if(ads==null||ads.size()<=0||ads.get(0)==null||!ads.get(0).isAdValid()||ads.get(0).getIconFiles()==null||ads.get(0).getIconFiles().size()<=0){
				ADManager.getInstance().onADTJ(mADParam,0,0);
				closeAD();
				return ;
			}
			openByData(ads.get(0));
		}

		@Override
		public void onAdFailed(NativeAdError error) {
			VigameLog.i(TAG, "OPPONativeAgent-loadSplash-onAdFailed"+error.toString());
			ADManager.getInstance().onADTJ(mADParam,0,0);
			closeAD();
		}

		@Override
		public void onAdError(NativeAdError error, INativeAdData adData) {
			VigameLog.i(TAG, "OPPONativeAgent-loadSplash-onAdError"+error.toString()+"---"+adData.toString());
			ADManager.getInstance().onADTJ(mADParam,0,0);
			closeAD();
		}
	}

}
