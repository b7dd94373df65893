package unnamed;

import com.libVigame.VigameLog;
import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

/**
 * Reports user info to Unity; success means a non-empty openid, regardless of retCode.
 */
public class UserInfoCallUnityCallback implements SocialNative.SocialCallBack
{
    final UniWbActivity activity;
    
    public UserInfoCallUnityCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> hashMap) {
        // The whole map is passed as a string in both outcomes.
        final String string = hashMap.toString();
        VigameLog.d("wb.Unity", string);
        if (hashMap.get("openid") != null && hashMap.get("openid").length() > 0) {
            activity.getUserInfoResultCallUnity(true, string);
            return;
        }
        activity.getUserInfoResultCallUnity(false, string);
    }
}
