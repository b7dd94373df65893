/*
 * Runnable that jumps to the game center's leisure subject page and then starts the agent's
 * real-name verification and age saving.
 */
package com.lanreLio.PayAgents;

import com.nearme.game.sdk.GameCenterSDK;

class LeisurePageVerifyRunnable implements Runnable {
  final OppoAgent agent;
  
  LeisurePageVerifyRunnable(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void run() {
    GameCenterSDK.getInstance().jumpLeisureSubject();
    this.agent.doRealNameVerifyAndSaveAge();
  }
}
