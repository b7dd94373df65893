/*
 * Calls VigameStartActivity.handleAgreement for the activity held by its owning
 * AgreementResultCallback, which posts it to the UI thread.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class AgreementUiRunnable implements Runnable
{
    final AgreementResultCallback owner;
    
    AgreementUiRunnable(final AgreementResultCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        VigameStartActivity.handleAgreement(owner.activity);
    }

}
