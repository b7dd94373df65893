/*
 * Reacts to the user's choice in the protocol dialog: agreeing continues the start after a delay
 * of 100 through runDelayed.
 */
package unnamed;

import com.libExtention.ProtocolCallBack;
import com.libVigame.VigameStartActivity;

public class ProtocolAgreeCallback implements ProtocolCallBack
{
    final VigameStartActivity activity;
    final String state;
    
    public ProtocolAgreeCallback(final VigameStartActivity activity, final String state) {
        this.activity = activity;
        this.state = state;
    }
    
    @Override
    public void onUserAgree() {
        VigameStartActivity.runDelayed(activity, 100, new ProtocolAgreeRunnable(this));
    }
    
    @Override
    public void onUserDecline() {
        // Declining with state "1" or "4" still continues the start the same way; any other state
        // finishes the activity and exits the process.
        if (state.equals("1") || state.equals("4")) {
            VigameStartActivity.runDelayed(activity, 100, new ProtocolDeclineRunnable(this));
            return;
        }
        activity.finish();
        System.exit(0);
    }
}
