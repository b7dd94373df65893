/*
 * First step of a user info refresh: if the social result has retCode 1, it asks SocialManager to
 * update user info for the platform, and UserInfoCheckCallback then delivers the outcome.
 */
package unnamed;

import com.libSocial.SocialManager;
import com.libSocial.SocialResult;
import com.libSocial.SocialResultCallback;
import com.vigame.social.SocialNative;

import java.util.HashMap;

public final class UpdateUserInfoCallback implements SocialResultCallback
{
    final int platformId;
    final SocialNative.SocialCallBack callback;
    final HashMap<String, String> defaults;
    
    public UpdateUserInfoCallback(final int platformId, final SocialNative.SocialCallBack callback, final HashMap<String, String> defaults) {
        this.platformId = platformId;
        this.callback = callback;
        this.defaults = defaults;
    }
    
    @Override
    public void onResult(final SocialResult socialResult) {
        if (socialResult != null && socialResult.getRetCode() == 1) {
            SocialManager.getInstance().updateUserInfo(platformId, new UserInfoCheckCallback(this));
            return;
        }
        // A null result or any other code sends the caller-supplied defaults map instead, so this
        // path still answers the callback.
        callback.onResult(defaults);
    }
}
