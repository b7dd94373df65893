/*
 * Wraps a call to VigameStartActivity.initActivity for the stored activity, so it can be posted or
 * run later as a Runnable.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

public class ActivityInitRunnable implements Runnable
{
    final VigameStartActivity activity;
    
    public ActivityInitRunnable(final VigameStartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        VigameStartActivity.initActivity(activity);
    }
}
