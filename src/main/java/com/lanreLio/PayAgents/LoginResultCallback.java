/*
 * Handles the login result for OppoAgent. Success goes on to fetching the token and ssoid. Failure
 * clears the login-in-progress and logged-in flags and tells the login callback once.
 */
package com.lanreLio.PayAgents;

import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;

class LoginResultCallback implements ApiCallback {
  final OppoAgent agent;
  
  LoginResultCallback(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void onSuccess(String result) {
    Log.e("OppoAgent", "登录成功");
    this.agent.doGetTokenAndSsoid();
  }
  
  public void onFailure(String resultMsg, int resultCode) {
    this.agent.isLoginingAndRealNameVerifing = false;
    this.agent.isLogined = false;
    if (this.agent.mOnLoginCallback != null) {
      this.agent.mOnLoginCallback.onLoginFail();
      // Cleared after use so a later failure does not notify the same callback again.
      this.agent.mOnLoginCallback = null;
    } 
    Log.e("OppoAgent", "登录失败");
  }
}
