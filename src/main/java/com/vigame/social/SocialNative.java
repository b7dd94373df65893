package com.vigame.social;

import com.libSocial.SocialManager;

import java.util.HashMap;

import unnamed.SocialResultMapper;
import unnamed.UpdateUserInfoCallback;
import unnamed.UserInfoResultMapper;

/**
 * Login and user info of the login platforms, handed to the game as string maps
 * ("retCode" "1" on success, "openid", ...).
 */
public class SocialNative {
    public interface SocialCallBack {
        void onResult(HashMap<String, String> result);
    }

    public static void login(int platformId, SocialCallBack callback) {
        // Each call gets a new mapper that turns the login result into the string map.
        SocialManager.getInstance().login(platformId, new SocialResultMapper(callback));
    }

    public static void updateUserInfo(int platformId, SocialCallBack callback) {
        SocialManager.getInstance().updateUserInfo(platformId, new UserInfoResultMapper(callback));
    }

    /** Logs in, then fetches the user info; any failure on the way gives the defaults. */
    public static void loginAndGetUserInfo(int platformId, SocialCallBack callback, HashMap<String, String> defaults) {
        // Only login is called here. The user-info step and the defaults are left to
        // UpdateUserInfoCallback.
        SocialManager.getInstance().login(platformId, new UpdateUserInfoCallback(platformId, callback, defaults));
    }
}
