package com.libVigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.libExtention.ProtocolCallBack;
import com.vigame.unitybridge.UniWbActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityInitRunnable;
import unnamed.AgreementResultCallback;
import unnamed.AgreementWaitRunnable;
import unnamed.ProtocolAgreeCallback;

/**
 * The launcher. It fetches the agreement config (stored in prefs "vigame_agreement_data" under
 * "config"), shows the protocol dialog and then starts the game activity. The config is JSON:
 * {"state":"2","content":"..."}. State "0" shows no dialog; with "1" and "4" the user may decline
 * and still play; with any other state declining quits. Without a stored config the state is "2".
 */
public class VigameStartActivity extends Activity {
    private static final String TAG = "VigameStartActivity";
    /** How long the start waits for the config reply before it goes on with what is stored. */
    public static final long AGREEMENT_WAIT_MS = 3000;
    private static final String DEFAULT_CONTENT = "欢迎使用！请阅读并同意《用户协议》和《隐私政策》后开始游戏。";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAgreementHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted, so setup runs on the main thread after onCreate returns.
        mHandler.post(new ActivityInitRunnable(this));
    }

    public static void initActivity(VigameStartActivity activity) {
        VigameReport.netPost(VigameReport.url("/agreement/config?pkg=" + activity.getPackageName()),
                new AgreementResultCallback(activity));
        // The timer caps the wait at 3000 ms. After that the stored config is used even if a reply
        // arrives later.
        runDelayed(activity, AGREEMENT_WAIT_MS, new AgreementWaitRunnable(activity));
    }

    /** Runs once, whether the reply or the wait comes first. */
    public static void handleAgreement(VigameStartActivity activity) {
        // Also skipped while finishing, so a late timer after continueStart does nothing.
        if (activity.mAgreementHandled || activity.isFinishing()) return;
        activity.mAgreementHandled = true;
        // Reads only the stored config; nothing from the reply is passed in.
        String config = activity.getSharedPreferences("vigame_agreement_data", Context.MODE_PRIVATE)
                .getString("config", null);
        String state = "2";
        String content = DEFAULT_CONTENT;
        if (config != null) {
            try {
                JSONObject json = new JSONObject(config);
                // Missing keys keep the defaults. Invalid JSON keeps both defaults, so the dialog
                // shows with state "2".
                state = json.optString("state", state);
                content = json.optString("content", content);
            } catch (JSONException e) {
                VigameLog.e(TAG, "bad agreement config: " + config);
            }
        }
        VigameLog.i(TAG, "handleAgreement state = " + state);
        // State "0" skips the dialog and starts the game at once.
        if ("0".equals(state)) {
            continueStart(activity);
            return;
        }
        activity.showProtocol(content, new ProtocolAgreeCallback(activity, state));
    }

    private void showProtocol(String content, final ProtocolCallBack callBack) {
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons must
        // answer.
        new AlertDialog.Builder(this)
                .setTitle("用户协议与隐私政策")
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> callBack.onUserAgree())
                .setNegativeButton("不同意", (dialog, which) -> callBack.onUserDecline())
                .show();
    }

    public static void continueStart(VigameStartActivity activity) {
        activity.startActivity(new Intent(activity, UniWbActivity.class));
        // Finished so that back from the game does not return to the launcher.
        activity.finish();
    }

    public static void runDelayed(VigameStartActivity activity, long delayMillis, Runnable r) {
        // Runs on the main looper, whatever thread calls this.
        activity.mHandler.postDelayed(r, delayMillis);
    }
}
