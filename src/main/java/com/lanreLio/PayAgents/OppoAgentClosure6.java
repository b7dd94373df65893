package com.lanreLio.PayAgents;

import com.nearme.game.sdk.GameCenterSDK;

/**
 * Opens the leisure page, then starts real-name verification and age saving.
 */
class OppoAgentClosure6 implements Runnable {
  final OppoAgent agent;
  
  OppoAgentClosure6(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void run() {
    GameCenterSDK.getInstance().jumpLeisureSubject();
    this.agent.doRealNameVerifyAndSaveAge();
  }
}
