/*
 * Continues the start of the owner's activity; onUserDecline posts it when the state is "1" or
 * "4".
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class ProtocolDeclineRunnable implements Runnable
{
    final ProtocolAgreeCallback owner;
    
    ProtocolDeclineRunnable(final ProtocolAgreeCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        VigameStartActivity.continueStart(owner.activity);
    }

}
