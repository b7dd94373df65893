package unnamed;

import com.libVigame.VigameLog;
import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

// 匿名内部类
public class LoginResultCallback implements SocialNative.SocialCallBack
{
    /**
     * Reports login to Unity: success only when retCode is exactly "1".
     */
    final UniWbActivity activity;
    
    public LoginResultCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> hashMap) {
        VigameLog.d("wb.Unity", hashMap.toString());
        final String s = hashMap.get("retCode");
        if (s != null && s.equals("1")) {
            activity.loginResultCallUnity(true);
            return;
        }
        activity.loginResultCallUnity(false);
    }
    
}
