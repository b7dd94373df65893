/*
 * Dialog button handler that ends the app whichever button was pressed: it finishes the activity,
 * then exits the process with status 0.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.DialogInterface;

class ExitProcessClickListener implements DialogInterface.OnClickListener {
  final OppoAgent agent;
  
  final Activity activity;
  
  ExitProcessClickListener(OppoAgent agent, Activity activity) {
    this.agent = agent;
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    this.activity.finish();
    System.exit(0);
  }
}
