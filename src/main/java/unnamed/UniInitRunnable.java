/*
 * Calls init on the stored UniWbActivity when run, so initialization can be posted as a Runnable.
 */
package unnamed;

import com.vigame.unitybridge.UniWbActivity;

public class UniInitRunnable implements Runnable
{
    final UniWbActivity activity;
    
    public UniInitRunnable(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.init();
    }
    

}
