/*
 * Bridges the game engine to the platform's pay, ad, login and CD-key services. onCreate sets up
 * the pay agent and the ad manager, then posts a startup task to the main loop. Script calls may
 * arrive on any thread, and most of them hand their work to the UI thread. Their callback objects
 * report back through the ...CallUnity methods, all of which go through callUnity. Key events are
 * swallowed until mKeyEnable is set, and VigameLoader.mActivity is set on create and on each
 * resume.
 */
package com.vigame.unitybridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.R;
import com.lanreLio.PayAgents.OppoAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libExtention.PersonaADReport;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;
import com.norneVio.ADManager;
import com.norneVio.ADSourceParam;
import com.norneVio.adapter.OPPOAdapter;
import com.unity3d.player.UnityPlayer;
import com.vigame.CDKey;
import com.vigame.social.SocialNative;

import java.util.HashMap;

import unnamed.AdStatusCallback;
import unnamed.ApplicationExitRunnable;
import unnamed.CDKeyResultCallback;
import unnamed.KeyEnableRunnable;
import unnamed.LoginResultCallback;
import unnamed.PayResultCallback;
import unnamed.RequestFocusRunnable;
import unnamed.ToastRunnable;
import unnamed.UniInitRunnable;
import unnamed.UserInfoCallUnityCallback;
import unnamed.UserInfoRetCodeCallback;

/**
 * The game activity. The engine's scripts call its public entry points (from any thread); results
 * go back to the engine as UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message), where
 * method is the name of the ...CallUnity method and message its arguments joined by "|".
 */
public class UniWbActivity extends Activity {
    /**
     * Used only to tag the log line that callUnity writes.
     */
    private static final String TAG = "AppActivity";
    public static final String UNITY_OBJECT = "VigameBridge";
    public static final int PLATFORM_OPPO = 1;
    /**
     * Static and written by openAd on the calling thread before the open is posted. It holds the
     * last position asked to open and is shared by every instance of the activity.
     */
    public static String AdName = "";
    /**
     * False when the activity is created; only setKeyEnable sets it, and nothing here clears it.
     */
    private boolean mKeyEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the pay and ad setup below, so the loader already points at this activity
        // while that setup runs.
        VigameLoader.mActivity = this;
        VigameLoader.setFullScreen(this);
        setContentView(new FrameLayout(this));
        // The new manager is not kept in a field; every later call reaches it through
        // PayManager.getInstance().
        new PayManager(new OppoAgent());
        ADManager ads = ADManager.getInstance();
        ads.setAdParamCallback(new AdStatusCallback(this));
        ads.addAdapter(new OPPOAdapter());
        ads.onCreate(this);
        // The app id comes from string resources and the position names from the ad_positions
        // array, so a new position is added in those resources, not in this code.
        ads.loadAdSource(new ADSourceParam("oppo", getString(R.string.ad_oppo_app_id)));
        ads.addPositions(getResources().getStringArray(R.array.ad_positions));
        // The task is posted rather than run inline, so it runs on a later turn of the main loop,
        // after onCreate has returned.
        new Handler(Looper.getMainLooper()).post(new UniInitRunnable(this));
    }

    /**
     * The pay callback and the activity are set before payManager.init() runs; after that, ad
     * reports saved earlier are sent again.
     */
    public void init() {
        PayManager payManager = PayManager.getInstance();
        payManager.setPayCallback(new PayResultCallback(this));
        payManager.setActivity(this);
        payManager.init();
        new PersonaADReport(this).resendSaved();
        // the launch's resume came before the agents were set up: hand it on so play counts from here
        payManager.onResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume so the loader's activity reference points back at this activity
        // when it returns to the front.
        VigameLoader.mActivity = this;
        PayManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayManager.getInstance().onPause(this);
    }

    /** Back closes nothing while an ad (the native splash) takes it. */
    @Override
    public void onBackPressed() {
        // ADManager sees the key first, and the default Back handling runs only when it returns
        // false.
        if (!ADManager.getInstance().onBackPressed()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The ad manager is torn down before super.onDestroy() runs.
        ADManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /** Keys reach the game only after the engine called keyEnable(). */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While mKeyEnable is false this returns true without dispatching, so every key, Back
        // included, is consumed. Once it is true, the usual dispatch decides the result.
        return !mKeyEnable || super.dispatchKeyEvent(event);
    }

    // ---- entry points of the engine's scripts

    /** Price in fen, as in the fee file. The result comes back through PayResultCallUnity. */
    public void pay(int payId, int price) {
        // The params are filled on the calling thread and captured by the lambda; only the pay
        // call itself moves to the UI thread.
        final PayParams params = new PayParams();
        params.setPayId(payId);
        params.setPayPrice(price);
        params.setContext(this);
        runOnUiThread(() -> PayManager.getInstance().pay(params));
    }

    public void login() {
        // PLATFORM_OPPO (1) is the only platform id this activity passes to SocialNative.
        SocialNative.login(PLATFORM_OPPO, new LoginResultCallback(this));
    }

    public void getUserInfo() {
        SocialNative.updateUserInfo(PLATFORM_OPPO, new UserInfoCallUnityCallback(this));
    }

    public void loginAndGetUserInfo() {
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put("retCode", "0");
        // Seeded with retCode "0" so that a failed login or info lookup hands the callback a
        // failure code, not an empty map.
        SocialNative.loginAndGetUserInfo(PLATFORM_OPPO, new UserInfoRetCodeCallback(this), defaults);
    }

    public void useCDKey(String key) {
        // CDKey.use starts its own worker thread, so this returns at once and the callback runs
        // off the UI thread.
        CDKey.use(key, new CDKeyResultCallback(this));
    }

    public void exitGame() {
        runOnUiThread(new ApplicationExitRunnable(this));
    }

    public void keyEnable() {
        runOnUiThread(new KeyEnableRunnable(this));
    }

    public void requestGameFocus() {
        runOnUiThread(new RequestFocusRunnable(this));
    }

    /** Ad positions are named in values/ads.xml; results come back through AdResultCallUnity. */
    public void loadAd(final String position) {
        runOnUiThread(() -> ADManager.getInstance().loadAD(position));
    }

    public void openAd(final String position) {
        // AdName changes as soon as the open is asked for, whether or not the open then succeeds.
        AdName = position;
        runOnUiThread(() -> ADManager.getInstance().openAD(position));
    }

    public void closeAd(final String position) {
        runOnUiThread(() -> ADManager.getInstance().closeAD(position));
    }

    // ---- work of the posted tasks

    public void applicationExit() {
        // Exit goes through the pay manager's exit flow, not through finish().
        PayManager.getInstance().openExitGame();
    }

    public void setKeyEnable() {
        // Once true, dispatchKeyEvent passes keys on for the rest of the activity's life.
        mKeyEnable = true;
    }

    public void showToast(String message) {
        // Callable from any thread, because the toast task is posted to the UI thread.
        runOnUiThread(new ToastRunnable(this, message));
    }

    // ---- results to the engine

    private void callUnity(String method, String message) {
        // Every result is logged under TAG before it is sent to the engine object named by
        // UNITY_OBJECT.
        VigameLog.d(TAG, method + " " + message);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }

    public void PayResultCallUnity(String code, int payId) {
        // For example, code "1" with payId 12 sends "1|12".
        callUnity("PayResultCallUnity", code + "|" + payId);
    }

    public void loginResultCallUnity(boolean success) {
        callUnity("loginResultCallUnity", String.valueOf(success));
    }

    public void getUserInfoResultCallUnity(boolean success, String userInfo) {
        // Plain string joining, so success false with userInfo "x" sends "false|x", and a null
        // userInfo is sent as the text "null".
        callUnity("getUserInfoResultCallUnity", success + "|" + userInfo);
    }

    public void AdResultCallUnity(boolean success, String positionName) {
        callUnity("AdResultCallUnity", success + "|" + positionName);
    }

    public void AdClickedCallUnity(String positionName) {
        callUnity("AdClickedCallUnity", positionName);
    }
}
