/*
 * Turns a social login result map into a boolean login result for the activity's
 * loginResultCallUnity.
 */
package unnamed;

import com.libVigame.VigameLog;
import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

public class LoginResultCallback implements SocialNative.SocialCallBack
{
    final UniWbActivity activity;
    
    public LoginResultCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> result) {
        VigameLog.d("wb.Unity", result.toString());
        final String retCode = result.get("retCode");
        // Success needs retCode to be exactly "1"; a missing key, "0" or any other value reports
        // failure.
        if (retCode != null && retCode.equals("1")) {
            activity.loginResultCallUnity(true);
            return;
        }
        activity.loginResultCallUnity(false);
    }
    
}
