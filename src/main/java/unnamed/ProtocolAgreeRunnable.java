/*
 * Continues the start of the activity held by its ProtocolAgreeCallback; onUserAgree posts it
 * through runDelayed.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class ProtocolAgreeRunnable implements Runnable
{
    final ProtocolAgreeCallback owner;
    
    ProtocolAgreeRunnable(final ProtocolAgreeCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        VigameStartActivity.continueStart(owner.activity);
    }
}
