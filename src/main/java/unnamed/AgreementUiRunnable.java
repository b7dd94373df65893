package unnamed;

import com.libVigame.VigameStartActivity;

// UI 线程
class AgreementUiRunnable implements Runnable
{
    /**
     * Runs agreement handling on the UI thread for the owning callback's activity.
     */
    final AgreementResultCallback owner;
    
    AgreementUiRunnable(final AgreementResultCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        VigameStartActivity.handleAgreement(owner.activity);
    }

}
