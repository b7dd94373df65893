/*
 * Dialog button handler that sends a user who is not logged in to login and a logged-in user
 * straight to real-name verification, then dismisses the dialog.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.DialogInterface;

class LoginOrVerifyClickListener implements DialogInterface.OnClickListener {
  final OppoAgent agent;
  
  final Activity activity;
  
  LoginOrVerifyClickListener(OppoAgent agent, Activity activity) {
    this.agent = agent;
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    if (!this.agent.isLogined) {
      this.agent.doLogin(this.activity);
    } else {
      this.agent.doRealNameVerifyAndSaveAge();
    } 
    dialog.dismiss();
    // Clearing this flag lets AgeQueryCallback run checkIfCanPlay once the verification result
    // arrives.
    this.agent.isDialogShowing = false;
  }
}
