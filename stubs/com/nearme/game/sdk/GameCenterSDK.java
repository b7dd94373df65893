// Stand-in for the platform game-center SDK (sign-in, real-name info, billing, exit dialog).
// Nobody is signed in until a test or the start example calls signIn; billing answers unpaid
// unless a test's own call to setNextPayPaid() says otherwise for the next payment.
// Callbacks run at once on the calling thread.
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    private static final GameCenterSDK instance = new GameCenterSDK();
    private static String ssoid;
    private static String age;
    private static boolean nextPayPaid;
    public static PayInfo lastPayInfo;

    /** Signs a user in; age is the real-name age as the platform sends it, null when not verified. */
    public static void signIn(String userSsoid, String realNameAge) {
        ssoid = userSsoid;
        age = realNameAge;
    }

    public static void signOut() {
        ssoid = null;
        age = null;
    }

    public static void setNextPayPaid() {
        nextPayPaid = true;
    }

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init");
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    private static String json(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        if (ssoid == null) callback.onFailure("not signed in", 1001);
        else callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (ssoid == null) callback.onFailure("not signed in", 1001);
        else callback.onSuccess(json("token", "token-" + ssoid, "ssoid", ssoid));
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        if (ssoid == null) callback.onFailure("not signed in", 1001);
        else if (age == null) callback.onSuccess(json("isRealNameAuthentication", "N"));
        else callback.onSuccess(json("isRealNameAuthentication", "Y", "age", age));
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, SinglePayCallback callback) {
        lastPayInfo = payInfo;
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        if (paid) callback.onSuccess("pay success");
        else callback.onFailure("unpaid", 1004);
    }

    /** Nothing notifies late payments here. */
    public void setPayNotifyCallback(ApiCallback callback) {
    }

    /** The platform's exit dialog; its confirm button calls exitGame. */
    public void onExit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.exitGame())
                .setNegativeButton("取消", null).show();
    }

    public void doGetGameWalfare(Activity activity, ApiCallback callback) {
        Log.i(TAG, "doGetGameWalfare");
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject");
    }
}
