// Stand-in for the login framework's result callback.
package com.libSocial;

public interface SocialResultCallback {
    void onResult(SocialResult result);
}
