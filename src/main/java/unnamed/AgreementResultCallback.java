package unnamed;

import android.content.SharedPreferences;

import com.libVigame.VigameLog;
import com.libVigame.VigameReport;
import com.libVigame.VigameStartActivity;

// 网络回调接口
public class AgreementResultCallback implements VigameReport.NetResponseCallback
{
    /**
     * Stores the agreement config response and then resumes handling on the UI thread.
     */
    final VigameStartActivity activity;
    
    public AgreementResultCallback(final VigameStartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final String s) {
        // A null response keeps any previously stored config instead of overwriting it.
        if (s != null) {
            final SharedPreferences sharedPreferences = activity.getSharedPreferences("vigame_agreement_data", 0);
            sharedPreferences.edit().putString("config", s).apply();
        }
        VigameLog.i("VigameStartActivity", "checkAgreement   s_body =  " + s);
        // The callback may arrive off the main thread, so UI work is posted back.
        activity.runOnUiThread(new AgreementUiRunnable(this));
    }
}
