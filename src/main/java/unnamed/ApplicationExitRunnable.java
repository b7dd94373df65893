/*
 * Calls applicationExit on the stored UniWbActivity when run, so the exit can be posted to a
 * thread or handler.
 */
package unnamed;

import com.vigame.unitybridge.UniWbActivity;

public class ApplicationExitRunnable implements Runnable
{
    final UniWbActivity activity;
    
    public ApplicationExitRunnable(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.applicationExit();
    }

}
