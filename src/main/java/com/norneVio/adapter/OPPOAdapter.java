/*
 * Routes ad requests for the "oppo" network to per-format agents, based on the type string carried
 * in each ADParam. init creates three agent instances, and setActivity then passes the current
 * activity to them and to the shared OPPONativeAgent singleton. loadAD, openAD and closeAD each
 * switch on the same type names: native formats go to the singleton, while plain formats go to the
 * instance agents. openSplash builds its own ADParam from raw strings and chooses between a
 * dedicated splash activity and the native splash.
 */
package com.norneVio.adapter;

import android.app.Activity;
import android.content.Intent;

import com.heytap.msp.mobad.api.MobAdManager;
import com.norneVio.ADAgents.OPPOAdvanceAgent;
import com.norneVio.ADAgents.OPPOAgent;
import com.norneVio.ADAgents.OPPONativeAgent;
import com.norneVio.ADAgents.OPPOPlaqueVideoAgent;
import com.norneVio.ADAgents.OppoSplashActivity;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseAdapter;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.HashMap;

public class OPPOAdapter extends BaseAdapter {
    private String TAG = "OPPOAdapter";
    /**
     * Returned by getName and never changed, so every instance reports the same name.
     */
    private static final String adapterName = "oppo";
    private OPPOAgent mOPPOAgent;
    private OPPOAdvanceAgent mOPPOAdvanceAgent;
    private OPPOPlaqueVideoAgent mOPPOPlaqueVideoAgent;

    @Override
    public String getName() {
        return adapterName;
    }
    @Override
    public boolean init(Activity activity) {
        // The activity argument is unused here. The agents are only created here, and onInitFinish
        // runs after all three exist. The method always returns true.
        mOPPOAgent = new OPPOAgent();
        mOPPOAdvanceAgent = new OPPOAdvanceAgent();
        mOPPOPlaqueVideoAgent = new OPPOPlaqueVideoAgent();
        onInitFinish();
        return true;
    }


    @Override
    public void setActivity(Activity activity) {
        // Depends on init having run first, because the three agent fields are null until then.
        // The native agent is a process-wide singleton, so the latest activity set here replaces
        // any earlier one.
        super.setActivity(activity);
        mOPPOAgent.setActivity(activity);
        OPPONativeAgent.getInstance().setActivity(activity);
        mOPPOAdvanceAgent.setActivity(activity);
        mOPPOPlaqueVideoAgent.setActivity(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The ad SDK is shut down for this activity before the base class runs its own teardown.
        MobAdManager.getInstance().exit(activity);
        super.onDestroy(activity);
    }

    @Override
    public boolean onBackPressed() {
        // The result is the native agent's splash-open flag, so this returns true only while that
        // splash is showing.
        return  OPPONativeAgent.getInstance().isSplashOpen();
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // Uses mActivity, which is set by setActivity, so a source loaded before setActivity
        // passes whatever the base class held at that point.
        OppoUtils.getmInstance().init(adSourceParam.getAppId(),mActivity);
    }

    public void openSplash(String code, String appId, String appKey, String splashType) {
        // The keys "code", "appid", "appkey" and "isSplash" populate the ADParam; "isSplash" is
        // always set to "Splash" on this path.
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("appid", appId);
        map.put("appkey", appKey);
        map.put("isSplash", "Splash");
        ADParam param = new ADParam(map);

        // Initializes OppoUtils with the loader's global activity rather than this adapter's
        // mActivity.
        OppoUtils.getmInstance().init(appId, VigameLoader.mActivity);
        // Only an exact "splash" value opens the dedicated splash activity; any other value shows
        // the native splash in the current activity. A null splashType throws here.
        if (splashType.equals("splash")) {
            Intent intent = new Intent(VigameLoader.mActivity, OppoSplashActivity.class);
            intent.putExtra("adparam", param);
            VigameLoader.mActivity.startActivity(intent);
        } else {
            OPPONativeAgent.getInstance().openSplash(param);
        }
    }

    @Override
    public void loadAD(ADParam adParam) {
        String type = adParam.getType();
        VigameLog.i(TAG, "loadAD type " + type);
        // A null type throws here. natBanner, natPlaque and yuans all share the singleton's
        // loadAD, while natSplash uses loadSplash instead. natVideo and any unknown type do
        // nothing.
        switch (type) {
            case "natBanner":
                OPPONativeAgent.getInstance().loadAD(adParam);
                break;
            case "natVideo":
                break;
            case "natPlaque":
                OPPONativeAgent.getInstance().loadAD(adParam);
                break;
            case "natSplash":
                OPPONativeAgent.getInstance().loadSplash(adParam);
                break;
            case "yuans":
                OPPONativeAgent.getInstance().loadAD(adParam);
                break;
            case "splash":
                mOPPOAgent.loadSplash(adParam);
                break;
            case "plaque":
                mOPPOAgent.loadIntersitial(adParam);
                break;
            case "plaqueVideo":
                mOPPOPlaqueVideoAgent.loadIntersitial(adParam);
                break;
            case "banner":
                mOPPOAgent.loadBanner(adParam);
                break;
            case "video":
                mOPPOAgent.loadVideo(adParam);
                break;
            case "msg":
                mOPPOAdvanceAgent.loadMsg(adParam);
                break;
            default:
                break;
        }

    }

    @Override
    public void openAD(ADParam adParam) {
        String type = adParam.getType();
        // Each type maps to the same agent that loadAD used for it, so an ad is opened by the
        // agent that loaded it.
        VigameLog.i(TAG, "openAD type " + type+",openType="+adParam.getOpenType());
        switch (type) {
            case "natBanner":
                OPPONativeAgent.getInstance().openBanner(adParam);
                break;
            case "natVideo":
                break;
            case "natPlaque":
                OPPONativeAgent.getInstance().openIntersitial(adParam);
                break;
            case "natSplash":
                OPPONativeAgent.getInstance().openSplash(adParam);
                break;
            case "yuans":
                OPPONativeAgent.getInstance().openMsg(adParam);
                break;
            case "splash":
                mOPPOAgent.openSplash(adParam);
                break;
            case "plaque":
                mOPPOAgent.openIntersitial(adParam);
                break;
            case "plaqueVideo":
                mOPPOPlaqueVideoAgent.openIntersitial(adParam);
                break;
            case "banner":
                mOPPOAgent.openBanner(adParam);
                break;
            case "video":
                mOPPOAgent.openVideo(adParam);
                break;
            case "msg":
                // For "msg", the openType picks the display form. "splash", "plaque" and "banner"
                // reuse the plain agent's open methods, and "msg" goes to the advance agent. Any
                // other openType is ignored, and a null openType throws.
                switch (adParam.getOpenType()){
                    case "splash":
                        mOPPOAgent.openSplash(adParam);
                        break;
                    case "plaque":
                        mOPPOAgent.openIntersitial(adParam);
                        break;
                    case "banner":
                        mOPPOAgent.openBanner(adParam);
                        break;
                    case "msg":
                        mOPPOAdvanceAgent.openMsg(adParam);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closeAD(ADParam adParam) {
        // Only banner, interstitial and message types are closed here. natSplash, splash, video,
        // plaqueVideo and natVideo fall through to default with no action.
        String type = adParam.getType();
        VigameLog.i(TAG, "Close type " + type+",openType="+adParam.getOpenType());
        switch (type) {
            case "natBanner":
                OPPONativeAgent.getInstance().closeBanner(adParam);
                break;
            case "natVideo":
                break;
            case "natPlaque":
                OPPONativeAgent.getInstance().closeIntersitial(adParam);
                break;
            case "yuans":
                OPPONativeAgent.getInstance().closeMsg(adParam);
                break;
            case "banner":
                mOPPOAgent.closeBanner(adParam);
                break;
            case "plaque":
                mOPPOAgent.closeIntersitial(adParam);
                break;
            case "msg":
                mOPPOAdvanceAgent.closeMsg(adParam);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty, so this adapter does nothing when checkAd is called.
     */
    @Override
    public void checkAd(ADParam adParam) {

    }
}
