// Stand-in for the Facebook SDK's login manager (the sign-in service is not rebuilt): it starts
// the login screen for a result, and that screen's answer carries the extras "userId" and "token".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /**
     * The SDK's login uses its own request code, CallbackManagerImpl.RequestCodeOffset.Login, not
     * this value.
     */
    public static final int REQUEST_CODE = 2001;

    private static LoginManager sInstance = null;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("token") == null) {
                callback.onError(new FacebookException("login answered without a token"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("userId"), data.getStringExtra("token"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only clears the current token, while the SDK's logOut also clears the current Profile and
     * AuthenticationToken.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
