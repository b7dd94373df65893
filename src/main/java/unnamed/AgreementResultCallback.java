/*
 * Stores a non-null agreement config reply in the private "vigame_agreement_data" preferences
 * under "config", then hands control to handleAgreement on the UI thread.
 */
package unnamed;

import android.content.Context;

import com.libVigame.VigameLog;
import com.libVigame.VigameReport;
import com.libVigame.VigameStartActivity;

public class AgreementResultCallback implements VigameReport.NetResponseCallback
{
    final VigameStartActivity activity;
    
    public AgreementResultCallback(final VigameStartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final String body) {
        if (body != null) {
            activity.getSharedPreferences("vigame_agreement_data", Context.MODE_PRIVATE).edit()
                    .putString("config", body).apply();
        }
        VigameLog.i("VigameStartActivity", "checkAgreement   s_body =  " + body);
        // handleAgreement is reached even when body is null; in that case any config stored
        // earlier is left as it is.
        activity.runOnUiThread(new AgreementUiRunnable(this));
    }
}
