/*
 * Adapts a SocialResult into the HashMap form that SocialNative callbacks take, and always invokes
 * the callback exactly once.
 */
package unnamed;

import com.libSocial.SocialResult;
import com.libSocial.SocialResultCallback;
import com.vigame.social.SocialNative;

import java.util.HashMap;

public final class SocialResultMapper implements SocialResultCallback
{
    final SocialNative.SocialCallBack callback;
    
    public SocialResultMapper(final SocialNative.SocialCallBack callback) {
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
        // A null result becomes a map holding only retCode "0", so receivers see a failure instead
        // of a null map.
        hashMap.put("retCode", "0");
        callback.onResult(hashMap);
    }
}
