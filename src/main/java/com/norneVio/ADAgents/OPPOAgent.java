/*
 * Wraps the OPPO SDK's interstitial, banner and rewarded-video ads for the ADManager layer,
 * reporting each stage to the ADParam and to ADManager.onADTJ. Interstitial and video ads are
 * created and loaded ahead of time and stored by ad id, then shown by openIntersitial or
 * openVideo. Banners are created and loaded only when opened, and splash display is handed to
 * OppoSplashActivity. Instance fields are shared by every request: isIntersitialShow gates
 * re-hiding the system bars, while videoComplete, isNewType and currentVol carry state between the
 * video callbacks and openVideo. setActivity must be called first, since every method uses
 * mActivity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;

public class OPPOAgent{
	private static final String TAG = "OPPOAgent";
	private static final String AGENTNAME = "OPPO";

	Activity mActivity;
	// 维护一个SparseArray类型的BannerAd对象
	private SparseArray<BannerAd> mBannerAdMap = new SparseArray<>();
	// 维护一个SparseArray类型的InterstitialAd对象
	private SparseArray<InterstitialAd> mInterstitialAdMap = new SparseArray<>();

	/**
	 * Set true at the start of every openBanner and false by closeBanner.
	 */
	private boolean canAddBanner = true;   // 是否添加了Banner
	/**
	 * Music-stream volume captured in openVideo and written back when a video completes or closes.
	 */
	int currentVol = 0;
	/**
	 * Loaded rewarded videos by ad id; an entry is removed when its load fails and when openVideo
	 * takes it.
	 */
	SparseArray<RewardVideoAd> videoMap = new SparseArray<>();

	/**
	 * Set when playback completes; the next close or landing-page close reports success and clears
	 * it.
	 */
	boolean videoComplete = false;
	/**
	 * Set by onReward and cleared on completion, on close and on landing-page close.
	 */
	boolean isNewType = false;  // false-老类型，true-新类型（情况不同）

	public OPPOAgent() {
	}

	/**
	 * Installs a listener that re-applies the hidden-bar flags whenever system UI visibility
	 * changes, but only while an interstitial is showing; the listener goes on the decor view of
	 * the activity passed in.
	 */
	public void setActivity(Activity activity) {
		// 隐藏底部导航栏
		mActivity = activity;
		this.mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				int uiOption;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// API 19 and above also keep the bars hidden with sticky immersive mode, in
					// place of the older branch's low-profile flag.
					uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				} else {
					uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}
				// True from openIntersitial until the interstitial's onAdClose, so bars re-shown
				// during the ad are hidden again.
				if (isIntersitialShow) {
					mActivity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
				}
			}
		});


	}
	/**
	 * Reports success at once without any SDK request; a null param is ignored.
	 */
	public void loadSplash(ADParam param) {
		if (param != null) {
			param.setStatusLoadSuccess();
		}
	}
	public void openSplash(ADParam param) {
		// The param travels as the "adparam" extra, so OppoSplashActivity receives it through the
		// intent rather than from this agent.
		Intent intent = new Intent(mActivity, OppoSplashActivity.class);
		intent.putExtra("adparam", param);
		mActivity.startActivity(intent);
	}
	boolean isIntersitialShow;
	/**
	 * The ad is stored right after loadAd, before onAdReady. openIntersitial can therefore find an
	 * ad that is not ready yet, and a new load with the same id replaces the stored entry.
	 */
	public void loadIntersitial(final ADParam adParam) {
		String adPosition = adParam.getCode();

		final InterstitialAd interstitialAd = new InterstitialAd(mActivity, adPosition);
		interstitialAd.setAdListener(new IInterstitialAdListener() {
			@Override
		public void onAdShow() {
			VigameLog.i(TAG, "ON InterstitialAD Opened");
			// Showing reports open success through the param only; no onADTJ call is made here.
			adParam.openSuccess();
		 }

		 @Override
		 public void onAdFailed(String s) {
		 }

			@Override
			public void onAdFailed(int eCode, String msg) {
				VigameLog.i(TAG, "LoadInterstitialAd Fail:" + eCode + " " + msg);
				adParam.setStatusLoadFail();
				ADManager.getInstance().onADTJ(adParam, 0, 0);
			}

		 @Override
		 public void onAdReady() {
				adParam.setStatusLoadSuccess();
				VigameLog.i(TAG, "LoadInterstitialAd  onAdReady");
				ADManager.getInstance().onADTJ(adParam, 0, 1);
			}

		 @Override
		 public void onAdClick() {
			 VigameLog.i(TAG, "ON InterstitialAD Clicked");
			 ADManager.getInstance().onADTJ(adParam, 2, 1);
			 adParam.onClicked();
	 }

		@Override
            public void onAdClose() {

                // Cleared first so the visibility listener stops re-applying flags;
                // hideVirtualButton then hides the bars once more after the ad has gone.
                isIntersitialShow = false;
                VigameLog.i(TAG, "ON InterstitialAD Closed");
                ADManager.getInstance().resetGameFocus();
                hideVirtualButton(mActivity);
                adParam.setStatusClosed();

            }});
		interstitialAd.loadAd();
		mInterstitialAdMap.put(adParam.getId(), interstitialAd);
	}

	public void openIntersitial(ADParam adParam) {
		VigameLog.i(TAG, "openIntersitial");
		InterstitialAd interstitialAd = mInterstitialAdMap.get(adParam.getId());
		// The entry is not removed, so opening the same id again calls showAd on the same object.
		if (interstitialAd != null) {
			isIntersitialShow = true;
			interstitialAd.showAd();
		} else {
			adParam.openFail();
		}
	}

	/**
	 * On API levels below 19 this does nothing; at 19 and above it uses the non-sticky immersive
	 * flag, unlike the visibility listener.
	 */
	public static void hideVirtualButton(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	public void closeIntersitial(ADParam adParam) {
		adParam.setStatusClosed();
	}

	/**
	 * Reports success without a request; the banner is actually created and loaded in openBanner.
	 */
	public void loadBanner(ADParam adParam) {
		adParam.setStatusLoadSuccess();
	}
	public void openBanner(final ADParam adParam) {
		canAddBanner = true;
		String adPosition = adParam.getCode();

		final BannerAd bannerAd = new BannerAd(mActivity, adPosition);

		// 设置 AdListener
		bannerAd.setAdListener(new IBannerAdListener() {
			@Override
		 public void onAdShow() {
			VigameLog.i(TAG, "IBannerAdListener onAdShow");
			ADManager.getInstance().onADTJ(adParam, 1, 1);
			 adParam.openSuccess();
			 ADManager.getInstance().resetGameFocus();

		 }

		 @Override
		 public void onAdFailed(String s) {
		 }

			@Override
            public void onAdFailed(int errorCode, String message) {
                VigameLog.i(TAG, "IBannerAdListener onAdFailed   eCode=" + errorCode + " " + message);
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
				// A failed banner is reported both as a failed load and as a failed open.
				adParam.openFail();
                ADManager.getInstance().resetGameFocus();

            }

		 @Override
		 public void onAdReady() {
			VigameLog.i(TAG, "IBannerAdListener  onAdReady");
			 ADManager.getInstance().onADTJ(adParam, 0, 1);
			 adParam.setStatusLoadSuccess();
			 ADManager.getInstance().resetGameFocus();

		 }

		 @Override
		 public void onAdClick() {
			 ADManager.getInstance().onADTJ(adParam, 2, 1);
			 adParam.onClicked();
		 }

		 @Override
		 public void onAdClose() {
			// Routes a close from the SDK through closeBanner, so the ad is destroyed and its map
			// entry removed.
			closeBanner(adParam);
		 }
	 });
		// 获取 AdView ，  添加到 Activity View 中。
		mBannerAdMap.put(adParam.getId(), bannerAd);
		// With no ad view the banner is stored but never loaded, so none of its listener callbacks
		// fire.
		if (bannerAd.getAdView() == null || !canAddBanner) {
			return;
		}
		// Uses the same "banner50" slot name that closeBanner closes.
		ADManager.getInstance().addView("banner50", bannerAd.getAdView());
		bannerAd.loadAd();

	}

	/**
	 * Works even when no banner is stored for the id: it still asks ADManager to close the slot
	 * and marks the param closed.
	 */
	public void closeBanner(ADParam adParam) {
		BannerAd bannerAd = mBannerAdMap.get(adParam.getId());
		mBannerAdMap.remove(adParam.getId());
		if (bannerAd  != null) {
			bannerAd.destroyAd();
		}
		ADManager.getInstance().closeAd("banner50");
		canAddBanner = false;

		adParam.setStatusClosed();

	}

	/**
	 * The listener reports through the shared flags. Without a reward, completion sets
	 * videoComplete and restores the volume, and the close then reports success. With a reward,
	 * completion reports success at once. A close before completion reports failure.
	 */
	public void loadVideo(final ADParam adParam) {
		// The close callback destroys this request's own ad (shown[0]), not the next one loaded meanwhile.
		final RewardVideoAd[] shown = new RewardVideoAd[1];
		final RewardVideoAd videoAd = shown[0] = new RewardVideoAd(mActivity, adParam.getCode(), new IRewardVideoAdListener() {
			@Override
			public void onAdSuccess() {
			VigameLog.i(TAG, "Video load success,id=" +  adParam.getId());
				adParam.setStatusLoadSuccess();
				ADManager.getInstance().onADTJ(adParam, 0, 1);
			}

			@Override
            public void onAdFailed(int code, String msg) {
                VigameLog.e(TAG, "Video load failed,adParamId=" + adParam.getId() + "errorMsg=" + msg + " " + code);
				adParam.setStatusLoadFail();
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				// Dropping the entry makes a later openVideo for this id find nothing.
				videoMap.remove(adParam.getId());
			}

			@Override
            public void onAdClick(long clickTime) {
                VigameLog.i(TAG, "Video clicked");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

			@Override
			public void onVideoPlayStart() {
				VigameLog.i(TAG, "Video onVideoPlayStart");
			}

			@Override
            public void onVideoPlayComplete() {
                VigameLog.i(TAG, "Video onVideoPlayComplete,videoComplete=" + videoComplete +",isNewType=" + isNewType);
				ADManager.getInstance().onADTJ(adParam, 1, 1);

				// The reward path reports success on completion and clears the flag; it also sets
				// videoComplete, so the following close counts as success too.
				if (isNewType) {
					adParam.openSuccess();
					isNewType = false;
					videoComplete = true;
				} else {
					// In this path success waits for the close callback, which reads
					// videoComplete.
					videoComplete = true;
					AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}

			@Override
			public void onVideoPlayError(String msg) {
				VigameLog.i(TAG, "Video onVideoPlayError()");
				// Only reports a failed open; status and volume are left for the close callback.
				adParam.openFail();

			}

			@Override
            public void onVideoPlayClose(long playTime) {
                VigameLog.i(TAG, "Video close,id=" + adParam.getId()+",videoComplete=" + videoComplete+",isNewType=" + isNewType);
				// A close without completion, for instance one before the video finished, reports
				// a failed open.
				if (videoComplete) {
					adParam.openSuccess();
					videoComplete = false;
				} else {
					adParam.openFail();
				}
				adParam.setStatusClosed();

				RewardVideoAd videoAd = shown[0];
				if (videoAd != null) {
					videoAd.destroyAd();
				}

				// The volume is written back on every close, whether or not playback completed.
				AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);

				isNewType = false;
			}

			@Override
			public void onLandingPageOpen() {
				VigameLog.i(TAG, "Video onLandingPageOpen()");
                
			}

			@Override
            public void onLandingPageClose() {
                VigameLog.i(TAG, "Video onLandingPageClose(),videoComplete=" + videoComplete+",isNewType=" + isNewType);
                
                // Reports success only if videoComplete is still set, that is, not already used by
                // a close; the param is always marked closed.
                if (videoComplete) {
                    adParam.openSuccess();
                    videoComplete = false;
                }
                adParam.setStatusClosed();
                isNewType = false;
            }

			@Override
            public void onReward(Object... parameter) {
                VigameLog.i(TAG, "Video onReward()");
                
                // Only sets the flag; success is reported later, on completion.
                isNewType = true;
            }

			@Override
			public void onAdFailed(String s) {
			}});
		// Stored after loadAd, so openVideo can take the ad before onAdSuccess; a new load with
		// the same id replaces the stored entry.
		videoAd.loadAd();
		videoMap.put(adParam.getId(), videoAd);
	}

	public void openVideo(ADParam adParam) {
		VigameLog.i(TAG, "open video,id=" + adParam.getId());
		
		// The volume is read before the ad is shown so the completion and close callbacks can
		// restore it.
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		RewardVideoAd videoAd = videoMap.get(adParam.getId());
		// Removed before showing, so each loaded video can be shown only once; a missing entry
		// reports a failed open unless the taken video is still on screen (loaded or opened, not closed).
		videoMap.remove(adParam.getId());
		if (videoAd != null) {
			videoAd.showAd();
		} else if (adParam.getStatus() != ADParam.STATUS_LOAD_SUCCESS && adParam.getStatus() != ADParam.STATUS_OPENED) {
			adParam.openFail();
		}
		
	}

}
