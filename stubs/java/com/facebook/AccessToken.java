// Stand-in for the Facebook SDK's access token (the sign-in service is not rebuilt): a token is
// good for 60 days from sign-in, and the last one signed in is the current one.
package com.facebook;

public class AccessToken {

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken sCurrent = null;

    private final String mUserId;
    private final String mToken;
    private final long mExpires;

    public AccessToken(String userId, String token) {
        mUserId = userId;
        mToken = token;
        mExpires = System.currentTimeMillis() + LIFETIME_MS;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }
}
