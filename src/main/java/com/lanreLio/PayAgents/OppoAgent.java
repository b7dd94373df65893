/*
 * Connects the shared payment layer to the GameCenterSDK. init loads fee data, builds four
 * blocking dialogs, initialises the SDK with the AppSecret, starts login and registers exit,
 * more-games, certification and second-pay runnables with PayManager. Login, ssoid lookup and
 * real-name lookup all reply asynchronously and record their results in isLogined, userSsoid,
 * isRealNameVerified, userAge and AGE_TYPE, which pay and checkIfCanPlay later read. When
 * OppoUtils.isAgeLimited() is true, pay first requires login and verification, retrying itself
 * through one-shot hooks, then applies per-payment and monthly caps by age group before calling
 * doSinglePay. onPause and onResume measure foreground time for the daily play total, and each
 * resume re-runs checkIfCanPlay, which shows a blocking dialog when night or daily limits are hit.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.extra.platform.Utils;
import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAgent extends BasePayAgent {
    private static final String TAG = "OppoAgent";
    /**
     * Fee data file name handed to the base class through getFeeInfoFileName; PAYTYPE and PAYATTR
     * are returned unchanged by getPayType and getPayAttribute.
     */
    public static final String PAYFILE = "feedata_oppo.xml";
    public static final int PAYTYPE = 104;
    public static final int PAYATTR = 3;

    /**
     * Age from the last successful real-name lookup; 0 means none yet, which setAgeType maps to
     * AGE_TYPE_0.
     */
    int userAge = 0;
    /**
     * Key for the OppoUtils monthly spend and daily play totals; it stays "" until
     * doGetTokenAndSsoid succeeds and is reset to "" on any failure.
     */
    String userSsoid = "";
    /**
     * Set true only by a successful ssoid fetch, not by doLogin itself, so pay keeps treating the
     * user as logged out until that fetch parses.
     */
    boolean isLogined = false;
    boolean isRealNameVerified = false;

    /**
     * One-shot hooks: each is held in a single field, fired at most once by the next login or
     * verification result, then cleared, so a second pay call made before a reply replaces the
     * first caller's hook.
     */
    public interface OnLoginCallback {
        void onLoginSuccess();

        void onLoginFail();
    }
    public interface OnVerifyCallback {
        void onRealNameVerifySuccess();

        void onRealNameVerifyFail();
    }
    OnLoginCallback mOnLoginCallback;
    OnVerifyCallback mOnVerifyCallback;
    /**
     * Age group codes are compared only for equality; AGE_TYPE_8 marks under 8, and AGE_TYPE_8_16
     * is 816 only so that it stays distinct from the others.
     */
    public static final int AGE_TYPE_0 = 0;
    public static final int AGE_TYPE_8 = 8;
    public static final int AGE_TYPE_8_16 = 816;
    public static final int AGE_TYPE_16 = 16;
    public static final int AGE_TYPE_18 = 18;
    /**
     * Current group, recomputed by setAgeType after each verified age; it stays AGE_TYPE_0 until
     * then.
     */
    public int AGE_TYPE = AGE_TYPE_0;
    private AlertDialog finishDialog;
    private AlertDialog realNameVerifyDialog;
    private AlertDialog threeHoursDialog;
    private AlertDialog oneAndAHalfHoursDialog;
    /**
     * Wall-clock millis of the last resume and pause; onResume adds their difference to today's
     * play time.
     */
    private long resumeTime = 0;
    private long pauseTime = 0;

    /**
     * Raised while doLogin waits so checkIfCanPlay does nothing during that window; cleared as
     * soon as the SDK answers either way.
     */
    boolean isLoginingAndRealNameVerifing = false;
    /**
     * Set when checkIfCanPlay shows a dialog; onResume skips the check while it is set, and only
     * dismissAllDialog clears it, so closing a dialog with its button leaves it true.
     */
    boolean isDialogShowing = false;
    /**
     * Makes the first onResume add zero time.
     */
    private boolean isFirstOnResume = true;

    /**
     * Fetches the ssoid that keys the stored monthly spend and daily play time. On any failure it
     * falls back to "", so those totals are then kept under the "Visitor" id. The login callback fires
     * once and is cleared.
     */
    public void doGetTokenAndSsoid() {
        // The SDK replies with a JSON string that must carry an ssoid field; getString throws if
        // it is absent, which takes the catch branch.
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    String ssoid = jsonObject.getString("ssoid");
                    Log.e(TAG, "获取用户唯一标识成功，ssoid：" + ssoid);
                    userSsoid = ssoid;
                    isLogined = true;
                    // Fires the hook pay left when it found no login; that hook re-enters pay.
                    if(mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginSuccess();
                        mOnLoginCallback = null;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "解析用户唯一标识失败");
                    isLogined = false;
                    if(mOnLoginCallback != null) {
                        mOnLoginCallback.onLoginFail();
                        mOnLoginCallback = null;
                    }
                    userSsoid = "";
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Log.e(TAG, "获取用户唯一标识失败");
                isLogined = false;
                if(mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginFail();
                    mOnLoginCallback = null;
                }
                userSsoid = "";
            }
        });
    }

    /**
     * Returns the age stored by setUserAge, or -1 when none was ever stored; init uses the -1 case
     * to decide whether to register the certification entry point.
     */
    int getSavedAge() {
        int age = -1;
        SharedPreferences pref = mActivity.getSharedPreferences("oppo_user_age",
                Context.MODE_PRIVATE);
        age = pref.getInt("user_age", -1);
        return age;
    }

    /**
     * Writes the verified age to the same preferences file and key that getSavedAge reads; apply
     * writes in the background.
     */
    void setUserAge(int age) {
        SharedPreferences pref = mActivity.getSharedPreferences("oppo_user_age",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("user_age", age);
        editor.apply();
    }

    /**
     * Asks the SDK for real-name data. Only an isRealNameAuthentication value of exactly Y with a
     * numeric age counts as success; a missing field, a non-numeric age, any other flag value or
     * an SDK failure sends the pending verify hook its failure.
     */
    final void doRealNameVerifyAndSaveAge() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                String realNameAuth = null;
                try {
                    JSONObject json = new JSONObject(resultMsg);
                    realNameAuth = json.getString("isRealNameAuthentication");
                    if (realNameAuth.equals("Y")) {
                        // Parsed before anything is stored, so a bad age leaves userAge, AGE_TYPE
                        // and the saved age as they were.
                        int age = Integer.parseInt(json.getString("age"));
                        setUserAge(age);
                        userAge = age;
                        setAgeType();
                        Log.e(TAG, "实名认证: " + resultMsg);
                        isRealNameVerified = true;
                        // Fires the hook pay left when verification was missing; that hook
                        // re-enters pay.
                        if(mOnVerifyCallback != null) {
                            mOnVerifyCallback.onRealNameVerifySuccess();
                            mOnVerifyCallback = null;
                        }
                    } else {
                        Log.e(TAG, "实名认证失败: " + resultMsg);
                        isRealNameVerified = false;
                        if(mOnVerifyCallback != null) {
                            mOnVerifyCallback.onRealNameVerifyFail();
                            mOnVerifyCallback = null;
                        }
                    }
                } catch (Exception ex) {
                    isRealNameVerified = false;
                    if(mOnVerifyCallback != null) {
                        mOnVerifyCallback.onRealNameVerifyFail();
                        mOnVerifyCallback = null;
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                isRealNameVerified = false;
                if(mOnVerifyCallback != null) {
                    mOnVerifyCallback.onRealNameVerifyFail();
                    mOnVerifyCallback = null;
                }
                Log.e(TAG, "获取实名认证信息异常，s:" + resultMsg);
            }
        });
    }

    /**
     * Maps userAge to an age group. Example: 15 fails the under-8 test and passes the 8 to 15
     * test, giving AGE_TYPE_8_16; 17 gives AGE_TYPE_16; 18 or more gives AGE_TYPE_18; exactly 0
     * keeps AGE_TYPE_0, while any other value below 8, negatives included, gives AGE_TYPE_8.
     */
    final void setAgeType() {
        if(userAge == 0) {
            AGE_TYPE = AGE_TYPE_0;
        } else if(userAge < 8) {
            AGE_TYPE = AGE_TYPE_8;
        } else if(userAge >= 8 && userAge < 16) {
            AGE_TYPE = AGE_TYPE_8_16;
        } else if(userAge >= 16 && userAge < 18) {
            AGE_TYPE = AGE_TYPE_16;
        } else if(userAge >= 18){
            AGE_TYPE = AGE_TYPE_18;
        }
    }

    /**
     * Starts SDK login with the flag raised. On success it starts the ssoid fetch, and in
     * account_oppo mode also the real-name lookup, then runs checkIfCanPlay at once without
     * waiting for those replies, so that check uses the AGE_TYPE and ssoid held at that moment.
     */
    final void doLogin(Activity activity) {
        isLoginingAndRealNameVerifing = true;
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override public void onSuccess(String resultMsg) {
                Log.e(TAG, "登录成功，s:" + resultMsg);
                // In "account_oppo" mode, login success also triggers verification first.
                if("account_oppo".equals(PayManager.getInstance().getAccountPayType())) {
                    doRealNameVerifyAndSaveAge();
                }
                // Cleared before checkIfCanPlay so that the check is not skipped.
                isLoginingAndRealNameVerifing = false;
                doGetTokenAndSsoid();
                checkIfCanPlay();
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                Log.e(TAG, "登录失败，s:" + resultMsg);
                isLoginingAndRealNameVerifing = false;
                // A login failure also fails any pay that was waiting on login.
                if(mOnLoginCallback != null) {
                    mOnLoginCallback.onLoginFail();
                    mOnLoginCallback = null;
                }
                isLogined = false;

                // In account_oppo mode a failed login leaves play behind the verification dialog,
                // whose cancel button ends the process.
                if("account_oppo".equals(PayManager.getInstance().getAccountPayType())) {
                    realNameVerifyDialog.show();
                }
            }
        });
    }

    /**
     * Order matters: fee data must load first because the AppSecret comes from it, and the dialogs
     * are built before doLogin, whose failure path may show one. Returns false without registering
     * any PayManager callbacks when the fee data fails or the AppSecret is empty.
     */
    @Override
    public boolean init(final Activity activity) {
        if(!initFeeInfo(activity)) return false;
        initFinishDialog(activity);
        initRealNameVerifyDialog(activity);
        initThreeHoursDialog(activity);
        initOnePointFiveDialog(activity);
        final String appSecret = mFeeInfo.getValue("AppSecret");
        if(appSecret == null || appSecret.length() <= 0) return false;
        GameCenterSDK.init(appSecret, activity);
        doLogin(activity);

        PayManager.getInstance().setOpenExitGameCallback(new Runnable() {
            @Override
            public void run() {
                // The SDK's exit flow decides whether to quit; only its exitGame reply finishes
                // the activity and ends the process.
                GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        });
        PayManager.getInstance().setOpenMoreGameCallback(new Runnable() {
            @Override
            public void run() {
                // Opens the SDK welfare page with a null callback, so no result comes back here.
                GameCenterSDK.getInstance().doGetGameWalfare(mActivity, null);

            }
        });
        // Registered only when no age was ever stored; it runs the same lookup pay uses, and fires
        // a verify hook only if pay left one.
        if(getSavedAge() < 0) {
            PayManager.getInstance().setopenCertificationCallback(new Runnable() {
                @Override
                public void run() {
                    doRealNameVerifyAndSaveAge();
                }
            });
        }
        PayManager.getInstance().setSecondPay(2);
        // On the second-pay trigger it shows a toast and installs a payment notify callback that
        // only logs the SDK result.
        PayManager.getInstance().setPaySecondCallback(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "支付宝，微信，银联卡，信用卡付款，次次返福利", Toast.LENGTH_SHORT).show();
                ApiCallback callback = new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {
                        Log.d("2payHelper", "二次付费回调成功，ResultMsg：" + resultMsg);
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        Log.d("2payHelper", "二次付费回调失败，ResultMsg：" + resultMsg + "，resultCode=" + resultCode);
                    }
                };
                GameCenterSDK.getInstance().setPayNotifyCallback(callback);
            }
        });
        onInitFinish();
        return true;
    }

    /**
     * Every dialog built below is non-cancelable, so back or outside taps do not close it; for
     * this one and the two time-limit dialogs the only button finishes the activity and ends the
     * process.
     */
    private void initFinishDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年人于每日22时到次日8时禁止登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        finishDialog = builder.create();
        finishDialog.setCancelable(false);
    }
    /**
     * Its confirm button re-queries real-name data and stores the age the same way
     * doRealNameVerifyAndSaveAge does, but leaves isRealNameVerified and any pending verify hook
     * unchanged; its cancel button ends the process.
     */
    private void initRealNameVerifyDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("请完成实名认证后重试");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {
                        String realNameAuth = null;
                        try {
                            JSONObject json = new JSONObject(resultMsg);
                            realNameAuth = json.getString("isRealNameAuthentication");
                            if(realNameAuth.equals("Y")) {
                                int age = Integer.parseInt(json.getString("age"));
                                setUserAge(age);
                                userAge = age;
                                setAgeType();
                                Log.i(TAG, "实名认证: " + resultMsg);
                            } else {
                                Log.e(TAG, "实名认证失败: " + resultMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        Log.e(TAG, "获取实名认证信息异常，s:" + resultMsg);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        realNameVerifyDialog = builder.create();
        realNameVerifyDialog.setCancelable(false);
    }
    private void initThreeHoursDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年法定节假日每日游戏时间不得超过3小时");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        threeHoursDialog = builder.create();
        threeHoursDialog.setCancelable(false);
    }
    private void initOnePointFiveDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("未成年人非法定节假日每日游戏时间不得超过1.5小时");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        });
        oneAndAHalfHoursDialog = builder.create();
        oneAndAHalfHoursDialog.setCancelable(false);
    }

    /**
     * Called from onPause. Clearing isDialogShowing lets the next onResume run checkIfCanPlay
     * again and re-show a dialog if the limit still holds.
     */
    private void dismissAllDialog() {
        if(finishDialog != null) finishDialog.dismiss();
        if(realNameVerifyDialog != null) realNameVerifyDialog.dismiss();
        if(threeHoursDialog != null) threeHoursDialog.dismiss();
        if(oneAndAHalfHoursDialog != null) oneAndAHalfHoursDialog.dismiss();
        isDialogShowing = false;
    }

    private void setOnLoginCallback(OnLoginCallback callback) {
        mOnLoginCallback = callback;
    }

    private void setOnVerifyCallback(OnVerifyCallback callback) {
        mOnVerifyCallback = callback;
    }

    /**
     * Each path sets a result and calls onPayFinish once: -2 not initialised, -3 no fee item or no
     * description, 1 refused by age rules or failed, -4 carrier pay, 0 success. Age rules apply
     * only when OppoUtils.isAgeLimited() is true.
     */
    @Override
    public void pay(final Activity activity, final PayParams params) {
        if(!isInited()) {
            params.setPayResult(-2);
            onPayFinish(params);
            return;
        }

        FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(params.getPayId(), params.getPayPrice());
        if(feeItem == null) {
            params.setPayResult(-3);
            onPayFinish(params);
            return;
        }
        // Login and verification are prerequisites: each missing one stores a hook that re-enters
        // pay once satisfied, so a single request can pass through here up to three times.
        if(OppoUtils.isAgeLimited()) {
            if(!isLogined) {
                // The success hook is fired from doGetTokenAndSsoid, not from doLogin, so the
                // retry waits until the ssoid is known.
                setOnLoginCallback(new OnLoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        pay(activity, params);
                    }

                    @Override
                    public void onLoginFail() {
                        Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
                        params.setPayResult(1);
                        onPayFinish(params);
                    }
                });
                doLogin(activity);
                return;
            }
            if(!isRealNameVerified) {
                setOnVerifyCallback(new OnVerifyCallback() {
                    @Override
                    public void onRealNameVerifySuccess() {
                        pay(activity, params);
                    }

                    @Override
                    public void onRealNameVerifyFail() {
                        Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
                        params.setPayResult(1);
                        onPayFinish(params);
                    }
                });

                doRealNameVerifyAndSaveAge();
                return;
            }

            // Only the under-8 group is refused outright; AGE_TYPE_0 and AGE_TYPE_18 pass all the
            // caps below.
            if(AGE_TYPE == AGE_TYPE_8) {
                Toast.makeText(activity, "不得为未满8周岁的用户提供游戏付费服务", Toast.LENGTH_SHORT).show();
                params.setPayResult(1);
                onPayFinish(params);
                return;
            }
        }
        String code = feeItem.getCode();
        String desc = feeItem.getDesc();
        // Code and description are stored on params before the null check, so a -3 result still
        // carries them.
        params.setPayCode(code);
        params.setPayDesc(desc);
        if(desc == null) {
            params.setPayResult(-3);
            onPayFinish(params);
            return;
        }

        if(OppoUtils.isAgeLimited()) {
            // Per-payment caps compare the price directly: a price of 6000 is refused for
            // AGE_TYPE_8_16 but allowed for AGE_TYPE_16, whose cap is 10000.
            if(AGE_TYPE == AGE_TYPE_8_16 && params.getPayPrice() > 5000) {
                Toast.makeText(activity, "8周岁以上未满16周岁未成年人，单次充值不得超过50元人民币", Toast.LENGTH_SHORT).show();
                params.setPayResult(1);
                onPayFinish(params);
                return;
            }
            if(AGE_TYPE == AGE_TYPE_16 && params.getPayPrice() > 10000) {
                Toast.makeText(activity, "16周岁以上未成年人，单次充值不得超过100元人民币", Toast.LENGTH_SHORT).show();
                params.setPayResult(1);
                onPayFinish(params);
                return;
            }
            // The monthly check counts this payment too, so 19,000 already spent plus a 5,000
            // payment gives 24,000, which is refused.
            if(AGE_TYPE == AGE_TYPE_8_16 && getThisMonthAmount() + params.getPayPrice() > 20000) {
                Toast.makeText(activity, "8周岁以上未满16周岁未成年人，每月充值累计不得超过200元人民币", Toast.LENGTH_SHORT).show();
                params.setPayResult(1);
                onPayFinish(params);
                return;
            }
            // Only a strictly larger total is refused, so for AGE_TYPE_16 a spend of 35000 plus a
            // 5000 payment totals exactly 40000 and passes.
            if(AGE_TYPE == AGE_TYPE_16 && getThisMonthAmount() + params.getPayPrice() > 40000) {
                Toast.makeText(activity, "16周岁以上未成年人，每月充值累计不得超过400元人民币", Toast.LENGTH_SHORT).show();
                params.setPayResult(1);
                onPayFinish(params);
                return;
            }
        }
        // Current millis plus 0 to 999 written as decimal digits; millis of 5000 plus 412 would
        // give "5412". The same id is also stored on params.
        String tradeId = "" + (System.currentTimeMillis() + new Random().nextInt(1000));

        JSONObject extraJson = new JSONObject();
        // A JSONException here is only printed; extraInfo then holds whatever keys were put before
        // it.
        try {
            extraJson.put("prjid", Utils.get_prjid());
            extraJson.put("imsi", Utils.get_imsi());
            extraJson.put("userdata", params.getUserdata() == null ? "" : params.getUserdata());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String extraInfo = extraJson.toString();
        // The SDK receives the same price that the age caps checked.
        PayInfo info = new PayInfo(tradeId, extraInfo, params.getPayPrice());
        info.setProductDesc(desc);
        info.setProductName(desc);
        info.setShowCpSmsChannel(false);
        info.setCallbackUrl("http://pay.example:6998/checkPay");
        params.setTradeId(tradeId);
        GameCenterSDK.getInstance().doSinglePay(activity, info, new SinglePayCallback() {
            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean b) {
                params.setReason("OPPO支付失败，尚未开通该地区支付");
                params.setPayResult(-4);
                onPayFinish(params);
            }

            @Override
            public void onSuccess(String resultMsg) {
                params.setReason("支付成功");
                params.setReasonCode("");
                params.setPayResult(0);
                onPayFinish(params);

                Log.d(TAG, "saveThisMonthAmount, ssoid:" + userSsoid + " payPrice:" + params.getPayPrice());
                // Recorded only on success and after onPayFinish. If the ssoid was never fetched,
                // spend is stored under "Visitor" and is not counted for the real user.
                OppoUtils.getInstance(activity).saveThisMonthAmount(userSsoid, params.getPayPrice());
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                params.setReason("支付失败：code：" + resultCode + "， des：" + resultMsg);
                params.setReasonCode(resultMsg);
                params.setPayResult(1);
                onPayFinish(params);
            }
        });
    }

    /**
     * Does nothing when ages are not limited or a login is pending, and never blocks AGE_TYPE_18.
     * Night is checked first; otherwise a holiday allows 3 hours (10,800,000 ms) and any other day
     * 90 minutes (5,400,000 ms) of today's stored play time. Example: 100 minutes on a plain day
     * is 6,000,000 ms, which is over the line.
     */
    final void checkIfCanPlay() {
        Log.d(TAG, "checkIfCanPlay, ssoid:" + userSsoid);
        Log.d(TAG, "checkIfCanPlay, isNight:" + isNight());
        Log.d(TAG, "checkIfCanPlay, isHoliday:" + isHoliday());
        Log.d(TAG, "checkIfCanPlay, OppoUtils.isAgeLimited():" + OppoUtils.isAgeLimited());
        if(!OppoUtils.isAgeLimited()) return;
        if(isLoginingAndRealNameVerifing) return;
        // Users without a known age face the same limits but see the verification dialog, whose
        // confirm button starts a lookup instead of ending the process.
        if(AGE_TYPE == AGE_TYPE_0) {
            if (isNight()) {
                isDialogShowing = true;
                realNameVerifyDialog.show();
            } else if (isHoliday()) {
                if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
                    isDialogShowing = true;
                    realNameVerifyDialog.show();
                }
            } else {
                if (getGameTimeToday() > 90 * 60 * 1000) {
                    isDialogShowing = true;
                    realNameVerifyDialog.show();
                }
            }
        } else if(AGE_TYPE != AGE_TYPE_18) {
            if (isNight()) {
                isDialogShowing = true;
                finishDialog.show();
            } else if (isHoliday()) {
                if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
                    isDialogShowing = true;
                    threeHoursDialog.show();
                }
            } else {
                if (getGameTimeToday() > 90 * 60 * 1000) {
                    isDialogShowing = true;
                    oneAndAHalfHoursDialog.show();
                }
            }
        }
    }

    /**
     * Both helpers key the OppoUtils totals by userSsoid, so the values they return depend on
     * whether the ssoid fetch has succeeded yet.
     */
    private int getThisMonthAmount() {
        Log.d(TAG, "getThisMonthAmount:" + OppoUtils.getInstance(mActivity).getThisMonthAmount(userSsoid));
        return OppoUtils.getInstance(mActivity).getThisMonthAmount(userSsoid);
    }

    private long getGameTimeToday() {
        Log.d(TAG, "getGameTimeToday:" + OppoUtils.getInstance(mActivity).getTotalGameTimeToday(userSsoid));
        return OppoUtils.getInstance(mActivity).getTotalGameTimeToday(userSsoid);
    }

    /**
     * Holiday status for the current moment is decided by OppoUtils.
     */
    private boolean isHoliday() {
        Date dt = new Date(System.currentTimeMillis());
        return OppoUtils.isHoliday(dt, mActivity);
    }

    /**
     * Example: resumed at 1,000,000 ms and paused at 1,600,000 ms, the next resume adds 600,000 ms
     * to today's total before taking a new resumeTime.
     */
    @Override
    public void onResume(Activity activity) {
        // Adds the time played from the last resume to the last pause. On the first resume both
        // are still 0 and the value gets zeroed below. A negative value (clock moved backwards,
        // or no pause since the last resume) is skipped rather than subtracting play time.
        long appendTime = pauseTime - resumeTime;
        if(appendTime >= 0) {
            // The first resume has no previous resume time to measure from
            if(isFirstOnResume) {
                isFirstOnResume = false;
                appendTime = 0;
            }
            Log.d(TAG, "saveTotalGameTimeToday, ssoid:" + userSsoid +" appendTime:" + appendTime);
            OppoUtils.getInstance(activity).saveTotalGameTimeToday(userSsoid, appendTime);
        }
        // Reset after saving so the next resume only adds the time played since this one.
        resumeTime = System.currentTimeMillis();
        Log.d(TAG, "onResume, resumeTime:" + resumeTime);
        // The check runs after the save, so the updated total decides the limit.
        if(!isDialogShowing) {
            checkIfCanPlay();
        }
    }

    /**
     * Only records the time and closes the dialogs; the elapsed time is stored on the next resume.
     */
    @Override
    public void onPause(Activity activity) {
        pauseTime = System.currentTimeMillis();
        dismissAllDialog();
    }

    // Night is before 08:00 or after 22:00
    private boolean isNight() {
        // Minutes since midnight: 07:59 is 479, below 480, so night; 22:00 is 1320, not above
        // 1320, so still day; 22:01 is 1321, so night.
        Calendar now = Calendar.getInstance();
        int curTime = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        return curTime < 8 * 60 || curTime > 22 * 60;
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }
}
