/*
 * Holds shared static values: an app token string and two sign-in request codes, 1001 and 1002.
 */
package com.zenlaren;

public class zbGlobalUtil {

    public static String adjust_apptoken = "YOUR_ADJUST_APP_TOKEN";

    public static int RC_SIGN_IN = 1001;
    public static int RC_SIGN_IN_GAME_CENTER = 1002;

    public zbGlobalUtil() {
    }
}
