package com.lanreLio.PayAgents;

import com.nearme.game.sdk.GameCenterSDK;

/**
 * Opens the platform leisure page with no further action.
 */
class OppoAgentClosure5 implements Runnable {
  final OppoAgent agent;
  
  OppoAgentClosure5(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void run() {
    GameCenterSDK.getInstance().jumpLeisureSubject();
  }
}
