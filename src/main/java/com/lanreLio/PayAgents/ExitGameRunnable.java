/*
 * Runs the game center SDK exit flow for the stored activity. When the user confirms exit, control
 * passes to PayManager.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.PayManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;

class ExitGameRunnable implements Runnable {
  final OppoAgent agent;
  
  final Activity activity;
  
  ExitGameRunnable(OppoAgent agent, Activity activity) {
    this.agent = agent;
    this.activity = activity;
  }
  
  public void run() {
    GameCenterSDK.getInstance().onExit(this.activity, new GameExitCallback() {
          public void exitGame() {
            // The CM exit path is used only when PayManager has it enabled, and the return stops
            // onConfirmExitGame from running as well.
            if (PayManager.getInstance().isOpenCMExitGameCallback()) {
              PayManager.getInstance().openCmExitGame();
              return;
            } 
            PayManager.getInstance().onConfirmExitGame();
          }
        });
  }
}
