/*
 * Second step of UpdateUserInfoCallback: hands the updated user info to the owner's callback when
 * it carries a non-empty openid.
 */
package unnamed;

import com.libSocial.SocialResult;
import com.libSocial.SocialResultCallback;

import java.util.HashMap;

class UserInfoCheckCallback implements SocialResultCallback
{
    final UpdateUserInfoCallback owner;
    
    UserInfoCheckCallback(final UpdateUserInfoCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void onResult(final SocialResult socialResult) {
        if (socialResult != null) {
            final HashMap<String, String> hashMap = new HashMap<>();
            socialResult.getHashMap(hashMap);
            if (hashMap.get("openid") != null && hashMap.get("openid").length() > 0) {
                owner.callback.onResult(hashMap);
                return;
            }
        }
        // Covers both a null result and a map without an openid: the owner's defaults map is sent
        // instead.
        owner.callback.onResult(owner.defaults);
    }
}
