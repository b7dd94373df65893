package unnamed;

import com.libVigame.VigameStartActivity;

/**
 * Handles the agreement when the start's wait for the config reply runs out.
 */
public class AgreementWaitRunnable implements Runnable
{
    final VigameStartActivity activity;
    
    public AgreementWaitRunnable(final VigameStartActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public void run() {
        // handleAgreement is static, so the activity captured at construction is passed in
        // explicitly.
        VigameStartActivity.handleAgreement(activity);
    }
}
