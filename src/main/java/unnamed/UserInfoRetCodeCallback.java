/*
 * Reports a user info map to the activity as success or failure, passing the map's text form
 * either way.
 */
package unnamed;

import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

public class UserInfoRetCodeCallback implements SocialNative.SocialCallBack
{
    final UniWbActivity activity;
    
    public UserInfoRetCodeCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> result) {
        final String retCode = result.get("retCode");
        final String userInfo = result.toString();
        // Stricter than checking openid alone: retCode must be exactly "1" and openid must be
        // non-empty; a missing key in either case means failure.
        if (retCode != null && retCode.equals("1") && result.get("openid") != null && result.get("openid").length() > 0) {
            activity.getUserInfoResultCallUnity(true, userInfo);
            return;
        }
        activity.getUserInfoResultCallUnity(false, userInfo);
    }

}
