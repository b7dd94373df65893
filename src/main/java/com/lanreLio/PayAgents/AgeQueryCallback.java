/*
 * Handles the result of a user age query for OppoAgent and writes the outcome back into the
 * agent's fields. On success the result string is parsed as an integer age, the age type is
 * recomputed, the user is marked verified, and both the verify callback and PayManager are told. A
 * result that does not parse counts as unverified with age 0. Success and parse failure both end
 * in checkIfCanPlay unless a dialog is showing, while onFailure only records the failed
 * verification.
 */
package com.lanreLio.PayAgents;

import android.util.Log;

import com.lanreLio.PayManager;
import com.nearme.game.sdk.callback.ApiCallback;

class AgeQueryCallback implements ApiCallback {
  final OppoAgent agent;
  
  AgeQueryCallback(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void onSuccess(String result) {
    this.agent.isLoginingAndRealNameVerifing = false;
    try {
      // A non-numeric result throws here and takes the catch path, so the agent ends with age 0
      // and a failed verification.
      int age = Integer.parseInt(result);
      this.agent.userAge = age;
      Log.e("OppoAgent", "已实名认证，获取用户年龄成功,age= " + age);
      this.agent.setAgeType();
      this.agent.isRealNameVerified = true;
      if (this.agent.mOnVerifyCallback != null)
        this.agent.mOnVerifyCallback.onRealNameVerifySuccess(); 
      PayManager.getInstance().certificationResult(true);
      PayManager.getInstance().setopenCertificationCallback(null);
      this.agent.setUserAge(this.agent.userAge);
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.e("OppoAgent", "解析年龄失败");
      this.agent.userAge = 0;
      this.agent.setAgeType();
      this.agent.isRealNameVerified = false;
      if (this.agent.mOnVerifyCallback != null)
        this.agent.mOnVerifyCallback.onRealNameVerifyFail(); 
      PayManager.getInstance().certificationResult(false);
    } 
    // Skipped while a dialog is up, so the play check waits until the dialog is closed.
    if (!this.agent.isDialogShowing)
      this.agent.checkIfCanPlay(); 
  }
  
  public void onFailure(String resultMsg, int resultCode) {
    this.agent.isLoginingAndRealNameVerifing = false;
    PayManager.getInstance().certificationResult(false);
    Log.e("OppoAgent", "未实名认证，获取用户年龄失败");
    Log.e("OppoAgent", "resultMsg = " + resultMsg + "  resultCode = " + resultCode);
    // AGE_TYPE is set directly here, while the other paths go through setAgeType.
    this.agent.AGE_TYPE = 0;
    this.agent.isRealNameVerified = false;
    if (this.agent.mOnVerifyCallback != null)
      this.agent.mOnVerifyCallback.onRealNameVerifyFail(); 
  }
}
