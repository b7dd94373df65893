/*
 * Reports a user info map to the activity as success or failure, passing the map's text form
 * either way.
 */
package unnamed;

import com.libVigame.VigameLog;
import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

public class UserInfoCallUnityCallback implements SocialNative.SocialCallBack
{
    final UniWbActivity activity;
    
    public UserInfoCallUnityCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> result) {
        final String userInfo = result.toString();
        VigameLog.d("wb.Unity", userInfo);
        // Success is judged only by a non-empty openid; retCode is not looked at here.
        if (result.get("openid") != null && result.get("openid").length() > 0) {
            activity.getUserInfoResultCallUnity(true, userInfo);
            return;
        }
        activity.getUserInfoResultCallUnity(false, userInfo);
    }
}
