/*
 * When run, writes a debug line under the AppActivity tag; it makes no call on the stored
 * activity.
 */
package unnamed;

import com.libVigame.VigameLog;
import com.vigame.unitybridge.UniWbActivity;

public class RequestFocusRunnable implements Runnable
{
    final UniWbActivity activity;
    
    public RequestFocusRunnable(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        VigameLog.d("AppActivity", "Need RequestFocus");
    }
}
