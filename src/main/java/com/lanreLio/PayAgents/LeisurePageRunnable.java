/*
 * Runnable that, when run, asks the game center SDK to jump to its leisure subject page.
 */
package com.lanreLio.PayAgents;

import com.nearme.game.sdk.GameCenterSDK;

class LeisurePageRunnable implements Runnable {
  final OppoAgent agent;
  
  LeisurePageRunnable(OppoAgent agent) {
    this.agent = agent;
  }
  
  public void run() {
    GameCenterSDK.getInstance().jumpLeisureSubject();
  }
}
