/*
 * Loads one native "msg" ad per ADParam id through the ad SDK, fills an inflated container with
 * its title, description, button text and images, and keeps the container and the ad object in
 * SparseArrays keyed by that id. loadMsg must run first, because its success callback stores the
 * container in msgViewMap. openMsg later sizes that container from a width and places it at x/y
 * before handing it to ADManager. closeMsg removes the view from ADManager and, for ids marked
 * open, destroys the ad and drops both map entries. Outcomes are reported through ADParam status
 * setters and ADManager.onADTJ, and setActivity must be called before any load since every
 * inflation, resource lookup and density read uses mActivity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.heytap.msp.mobad.api.R;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.List;

public class OPPOAdvanceAgent {
	private static final String AGENTNAME = "OPPOAdvance";
	private static final String TAG = "OPPOAdvanceAgent";
	/**
	 * Set by setActivity; used for inflation, resource id lookups and display density, so it must
	 * be non-null before loadMsg or openMsg.
	 */
	Activity mActivity;
	private boolean isIntersitialLoading = false;
	/**
	 * One guard shared by all ids: while any load is pending, further loadMsg calls return at
	 * once. Both SDK callbacks set it back to false.
	 */
	boolean isMsgLoading = false;

	/**
	 * Built containers keyed by ADParam id, written when a load succeeds and read by openMsg.
	 */
	SparseArray<NativeAdvanceContainer> msgViewMap = new SparseArray<NativeAdvanceContainer>();
	/**
	 * SDK ad objects keyed by id, kept so closeMsg can destroy them.
	 */
	private SparseArray<NativeAdvanceAd> msgADMap = new SparseArray<NativeAdvanceAd>();

	/**
	 * Ids that openMsg was called for; closeMsg destroys and removes map entries only for ids
	 * marked true here.
	 */
	private SparseArray<Boolean> openMsgMap = new SparseArray<Boolean>();
	public void setActivity(Activity activity){
		mActivity = activity;
	}

	public void loadMsg(final ADParam param){

		VigameLog.i(TAG,"load msg");
		if(isMsgLoading){
			return;
		}

		isMsgLoading = true;

		// The callbacks close over param, so each result is reported against the ADParam that
		// started this load.
		NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(mActivity, param.getCode(), new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                VigameLog.i(TAG, "Advance Msg onAdSuccess");
				VigameLog.i(TAG,"native Msg onAdSuccess");

                isMsgLoading = false;
                if (list != null && list.size() > 0) {
                    // Only the first ad in the returned list is used.
                    final INativeAdvanceData data = list.get(0);
					if (data == null || !data.isAdValid()) {
						VigameLog.e(TAG,"native Msg Ad is not valid.");
						param.setStatusLoadFail();
						ADManager.getInstance().onADTJ(param,0,0);
						return;
					}

                    // Inflated with no parent; openMsg later attaches it through ADManager.
                    final NativeAdvanceContainer nativeContainer = (NativeAdvanceContainer)
                            LayoutInflater.from(mActivity).inflate(R.layout.native_advance_msg, null);

					// This AQuery is shared with the image callbacks, which may run after
					// onAdSuccess returns, so they set bitmaps on this same container.
					final AQuery query = new AQuery(nativeContainer);

                    // The main picture comes from the first image file, falling back to the first
                    // icon; with neither URL present the load is reported failed and the container
                    // is never stored.
                    String bigImgUrl = null;
                    if (data.getImgFiles() != null && data.getImgFiles().size() > 0 && data.getImgFiles().get(0).getUrl() != null) {
                        bigImgUrl = data.getImgFiles().get(0).getUrl();
                    } else if (data.getIconFiles() != null && data.getIconFiles().size() > 0 && data.getIconFiles().get(0).getUrl() != null) {
						// 如果大图地址为空，使用icon地址进行填充
						bigImgUrl = data.getIconFiles().get(0).getUrl();
					} else {
						param.setStatusLoadFail();
						ADManager.getInstance().onADTJ(param,0,0);
						return;
					}//< 如果背景图和icon地址都为空，则处理为加载失败

					// 大图url长度不超过3时视为加载失败
					if (bigImgUrl.length() > 3) {
						// Load success is reported only when the main picture arrives, not when
						// the SDK returns; the container is still stored below whatever the
						// download outcome.
						final String finalUrl = bigImgUrl;
						VigameLog.i(TAG,"Msg img_url:"+finalUrl);
						NormalLoadPictrue normalLoad = new NormalLoadPictrue();
						normalLoad.getPicture(bigImgUrl, new NormalLoadPictrue.PicLoadListener() {
							@Override
							public void onLoaded(Bitmap bitmap) {
								VigameLog.i(TAG,"Msg 大图加载成功");
								param.setStatusLoadSuccess();
								ADManager.getInstance().onADTJ(param,0,1);
								query.id(mActivity.getResources().getIdentifier("img_big", "id", mActivity.getPackageName())).image(bitmap);
							}

							@Override
							public void onFail() {
								VigameLog.i(TAG,"Native Msg 大图失败");
								param.setStatusLoadFail();
								ADManager.getInstance().onADTJ(param,0,0);
							}
						});
					}
					else{
						// A URL of three or fewer characters marks the param failed and returns
						// before the container is stored.
						param.setStatusLoadFail();
						return;
					}


					// The close button releases the ad data, then runs closeMsg for this param.
					nativeContainer.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName())).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VigameLog.i(TAG,"Msg Click to close");
							data.release();
							closeMsg(param);

						}
					});

					//set data
					query.id(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName())).text(data.getTitle()!=null?data.getTitle(): "");
					// Icon and logo downloads are optional: a failure leaves that view empty and
					// does not change the load status.
					if (data.getIconFiles() != null && data.getIconFiles().size() > 0 && data.getIconFiles().get(0).getUrl() != null){
                        String iconUrl = data.getIconFiles().get(0).getUrl();
                        NormalLoadPictrue normalLoad = new NormalLoadPictrue();
                        normalLoad.getPicture(iconUrl, new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
								query.id(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName())).image(bitmap);
							}

                            @Override
                            public void onFail() {

                            }
                        });
                    }
					if (data.getLogoFile() != null && data.getLogoFile().getUrl() != null) {
						String logoUrl = data.getLogoFile().getUrl();
						NormalLoadPictrue normalLoad = new NormalLoadPictrue();
						normalLoad.getPicture(logoUrl, new NormalLoadPictrue.PicLoadListener() {
							@Override
							public void onLoaded(Bitmap bitmap) {
								query.id(mActivity.getResources().getIdentifier("img_logo", "id", mActivity.getPackageName())).image(bitmap);
							}

							@Override
							public void onFail() {

							}
						});
					}

					// A null description or button text becomes an empty string, as the title does
					// above.
					query.id(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName())).text(data.getDesc()!=null?data.getDesc(): "");
					query.id(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName())).text(data.getClickBnText()!=null?data.getClickBnText(): "");

					//views bound to the ad click: the action button and the container itself
					List<View> clickViews = new ArrayList<View>();
					clickViews.add(nativeContainer.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName())));
					clickViews.add(nativeContainer);

					// Hands the container and its clickable views to the SDK; the listener set
					// next receives its click, show and error events.
					data.bindToView(mActivity, nativeContainer, clickViews);

                    //interact
					data.setInteractListener(new INativeAdvanceInteractListener() {
						@Override
						public void onClick() {

							VigameLog.i(TAG, "msg click");
							param.onClicked();
							// The second onADTJ argument is 0 for load results, 1 for show and 2
							// for click, and the third is 1 for success and 0 for failure, as used
							// throughout this class.
							ADManager.getInstance().onADTJ(param,2,1);
						}

						@Override
						public void onShow() {
							VigameLog.i(TAG, "msg showed");
							ADManager.getInstance().onADTJ(param,1,1);
						}

						@Override
						public void onError(int code, String msg) {
							// An error while showing counts as an open failure and also closes the
							// ad.
							VigameLog.i(TAG, "msg open error，ret:" + code + ",msg:" + msg);
							param.openFail();
							ADManager.getInstance().onADTJ(param,0,0);
							closeMsg(param);
						}
					});

					// For creative type 13 a MediaView filling fl_videoView is bound for playback;
					// other types keep only the picture layout.
					if (data.getCreativeType() == 13) {
						VigameLog.d(TAG, "msg video type");
						MediaView mediaView = new MediaView(mActivity);
						FrameLayout videoViewContainer = nativeContainer.findViewById(mActivity.getResources().getIdentifier("fl_videoView", "id", mActivity.getPackageName()));
						videoViewContainer.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));//加到nativeContainer里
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
					} else {
						VigameLog.d(TAG, "msg picture type");
					}

					// Stored even while the main picture may still be downloading; openMsg reads
					// it by the same id.
					msgViewMap.put(param.getId(),nativeContainer);
				}
				else{
					// A null or empty list marks the param failed without an onADTJ report.
					param.setStatusLoadFail();
					VigameLog.e(TAG,"native Msg Not ad");
				}
			}

			@Override
			public void onAdFailed(int code, String msg) {
				VigameLog.e(TAG,"native Msg-onAdFailed,onAdError="+code+", msg="+msg);
				isMsgLoading = false;
				ADManager.getInstance().onADTJ(param,0,0);
				param.setStatusLoadFail();
				// Only a rate-limit failure is retried, after 2 seconds; other failures stay
				// failed until the caller loads again. isMsgLoading was cleared above, so the
				// retry is not swallowed by the guard.
				if (msg.contains("too often")) {
					// new Handler() uses the looper of the thread running this callback, so the
					// retried load starts on that thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMsg(param);
						}
					}, 2000);
				}
			}
		});
		nativeAdvanceAd.loadAd();
		// Stored right after loadAd starts, so closeMsg can destroy the ad before any callback
		// arrives; a later load with the same id replaces the entry.
		msgADMap.put(param.getId(), nativeAdvanceAd);

	}
	/**
	 * Shows only when a loaded container exists for this id; otherwise nothing is added and no
	 * status is set, though the id is still marked open.
	 */
	public void openMsg(final ADParam param){
		VigameLog.i(TAG,"open MsgAD");
		openMsgMap.put(param.getId(), true);

		// The outer frame defaults to full width and wrapped height; a given width overrides both,
		// the height becoming width + 3.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		String width = param.getValue("width");
		// The ad content is sized by w: the given width, or the screen width when none is set.
		int w = OppoUtils.getmInstance().getScreenWidth(mActivity);
		// Width, x and y come as strings; an empty string means "not set" and leaves the default,
		// while a non-numeric value throws NumberFormatException.
		if(width.length() > 0){
			w = Integer.parseInt(width);
            flp.width = Integer.parseInt(width);
			flp.height = Integer.parseInt(width) + 3;
		}


		String x = param.getValue("x");
		// -1 is kept as the margin when x is not given.
		int xv = -1;
		if(x.length() > 0){
			xv = Integer.parseInt(x);
        }

        String y = param.getValue("y");
		int yv = -1;
		if(y.length() > 0){
			// The y offset subtracts the description height (28*w*3/720) and its bottom margin
			// (2*w*3/720) so the picture area, not the text above it, lands at the requested y;
			// for w = 720 that is 84 + 6 = 90 px.
			yv = Integer.parseInt(y) - (28*w*3/720 + 2*w*3/720);
        }
        
		
		flp.setMargins(xv,yv,-1,-1);
		VigameLog.i(TAG, "x=" + xv + "  y=" + yv +" with="+flp.width+" height="+flp.height);

		final int dp_30 = dip2px(30);
		final int dp_20 = dip2px(20);
		final int dp_11 = dip2px(11);
		final int dp_10 = dip2px(10);
		// The button height scales 110 px per 598 px of width: 110 px for w = 598, 220 px for w =
		// 1196.
		int dp_height = 110*w/598;

		VigameLog.i(TAG, "width=" + w + " "+" height="
				+"-1"
				+" 30dp="+dp_30
				+" 20dp="+dp_20
				+" 描述11dp="+dp_11
				+" 标题10dp="+dp_10
				+"  按钮高度:"+dp_height);

		// Every child size below is derived from w against a 720-wide reference, so the layout
		// scales in proportion: for w = 720 the description is 84 px high, the picture 426 px and
		// the title row 54 px.
		final NativeAdvanceContainer nativeAdvanceContainer = msgViewMap.get(param.getId());
		if(nativeAdvanceContainer!=null){
			RelativeLayout adContent = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("rl_adContent", "id", mActivity.getPackageName()));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);

			adContent.setLayoutParams(layoutParams);

			TextView tv_desc = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName()));
			// Multiplying before dividing keeps integer precision: for w = 360 the height is
			// 28*360*3/720 = 42 px.
			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(w, 28*w*3/720);
			descParams.leftMargin = descParams.rightMargin = dip2px(10);
			descParams.bottomMargin = 2*w*3/720;

			tv_desc.setLayoutParams(descParams);
			tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,33*w/720);

			RelativeLayout rl_pic = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("rl_middle", "id", mActivity.getPackageName()));
			RelativeLayout.LayoutParams rl_piclp = new RelativeLayout.LayoutParams(w, (w*426/720));
			rl_piclp.leftMargin = dip2px(10);
			rl_piclp.rightMargin = dip2px(10);
			// Gives 90 px for w = 720, placing the picture below the description.
			rl_piclp.topMargin = 30*w*3/720;
			rl_pic.setLayoutParams(rl_piclp);

            LinearLayout ll_title = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("ll_tittle", "id", mActivity.getPackageName()));
            RelativeLayout.LayoutParams ll_titleLp = new RelativeLayout.LayoutParams(w, 18*w*3/720);
			ll_titleLp.leftMargin = ll_titleLp.rightMargin = dip2px(10);
			// The title row sits below the description and the picture plus a gap of 4*w*3/720;
			// for w = 720 that is 84 + 426 + 12 = 522 px from the top.
			ll_titleLp.topMargin = +tv_desc.getLayoutParams().height+rl_pic.getLayoutParams().height+4*w*3/720;
			ll_title.setLayoutParams(ll_titleLp);

			TextView tv_title = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName()));
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,30*w/720);

			TextView tv_action = nativeAdvanceContainer.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName()));
			RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(w/2, dp_height);
			// The one-argument setTextSize takes sp: the button height in dp times 4/10, e.g. w =
			// 598 at density 2 gives 110 px, 55 dp, and text size 22.
			tv_action.setTextSize(px2dip(110*w*1f/598f) * 4 / 10);
			actionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			actionLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			actionLp.topMargin = 5*w*3/720;
			tv_action.setLayoutParams(actionLp);

			// Added under the key "msg", the same key closeMsg passes to closeAd.
			ADManager.getInstance().addView("msg", nativeAdvanceContainer,flp);

			param.openSuccess();
		}


	}


	/**
	 * Always removes the "msg" view and sets the closed status; an exception during cleanup is
	 * printed and the status is still set.
	 */
	public void closeMsg(final ADParam param){
		VigameLog.i(TAG,"native Msg close");
		ADManager.getInstance().closeAd("msg");

		try {
			// The null check avoids unboxing a missing entry for an id that was never opened.
			if(openMsgMap.get(param.getId())!=null&&openMsgMap.get(param.getId())){
				VigameLog.i(TAG,"native Msg destroy nativeAd");
				NativeAdvanceAd nativeAd = msgADMap.get(param.getId());
				if(nativeAd!=null) {
					nativeAd.destroyAd();
				}
				msgADMap.remove(param.getId());
				msgViewMap.remove(param.getId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		param.setStatusClosed();

	}


	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
	 */
	private int dip2px(float dpValue) {
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same rounding: 110 px at density 2 gives 55 dp.
	 */
	private int px2dip(float pxValue) {
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
