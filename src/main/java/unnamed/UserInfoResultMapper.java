/*
 * Converts a SocialResult into the HashMap passed to a SocialNative callback, calling it once per
 * result.
 */
package unnamed;

import com.libSocial.SocialResult;
import com.libSocial.SocialResultCallback;
import com.vigame.social.SocialNative;

import java.util.HashMap;

public final class UserInfoResultMapper implements SocialResultCallback
{
    final SocialNative.SocialCallBack callback;
    
    public UserInfoResultMapper(final SocialNative.SocialCallBack callback) {
        this.callback = callback;
    }
    
    @Override
    public void onResult(final SocialResult socialResult) {
        final HashMap<String, String> hashMap = new HashMap<>();
        if (socialResult != null) {
            socialResult.getHashMap(hashMap);
            callback.onResult(hashMap);
            return;
        }
        // With no result the callback still gets a map, one that holds only retCode "0", and never
        // null.
        hashMap.put("retCode", "0");
        callback.onResult(hashMap);
    }
}
