// Stand-in for the platform game-center SDK's exit confirmation callback.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
