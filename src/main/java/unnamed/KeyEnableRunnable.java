package unnamed;

import com.libVigame.VigameLog;
import com.vigame.unitybridge.UniWbActivity;

/**
 * Enables key handling on the activity and logs the call.
 */
public class KeyEnableRunnable implements Runnable
{
    final UniWbActivity activity;
    
    public KeyEnableRunnable(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        VigameLog.d("AppActivity", "setKeyEnable ");
        activity.setKeyEnable();
    }
}
