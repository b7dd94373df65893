package unnamed;

import com.libVigame.VigameStartActivity;

/**
 * Posts the agreement handling for the given start activity onto a runnable.
 */
public class StartActivityRunnable implements Runnable
{
    final VigameStartActivity activity;
    
    public StartActivityRunnable(final VigameStartActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public void run() {
        VigameStartActivity.handleAgreement(activity);
    }
}
