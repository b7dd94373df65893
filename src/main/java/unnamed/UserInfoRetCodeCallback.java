package unnamed;

import com.vigame.social.SocialNative;
import com.vigame.unitybridge.UniWbActivity;

import java.util.HashMap;

// 匿名类（字段捕获外部）
public class UserInfoRetCodeCallback implements SocialNative.SocialCallBack
{
    /**
     * Success needs both retCode "1" and a non-empty openid; anything else reports failure.
     */
    final UniWbActivity activity;
    
    public UserInfoRetCodeCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(final HashMap<String, String> hashMap) {
        final String s = hashMap.get("retCode");
        final String string = hashMap.toString();
        if (s != null && s.equals("1") && hashMap.get("openid") != null && hashMap.get("openid").length() > 0) {
            activity.getUserInfoResultCallUnity(true, string);
            return;
        }
        activity.getUserInfoResultCallUnity(false, string);
    }

}
