// Stand-in for the login framework that fronts the login platforms. Nobody is signed in until a
// test or the start example calls signIn. Callbacks run at once on the calling thread.
package com.libSocial;

public class SocialManager {
    private static final SocialManager instance = new SocialManager();
    private static String openid;
    private static String nickname;

    public static void signIn(String userOpenid, String userNickname) {
        openid = userOpenid;
        nickname = userNickname;
    }

    public static SocialManager getInstance() {
        return instance;
    }

    public void login(int platformId, SocialResultCallback callback) {
        callback.onResult(openid == null ? new SocialResult(0) : new SocialResult(1).put("openid", openid));
    }

    public void updateUserInfo(int platformId, SocialResultCallback callback) {
        callback.onResult(openid == null ? new SocialResult(0)
                : new SocialResult(1).put("openid", openid).put("nickname", nickname));
    }
}
