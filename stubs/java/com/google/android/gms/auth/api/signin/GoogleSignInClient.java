// Stand-in for Google sign-in's client (the sign-in service is not rebuilt): its intent asks the
// sign-in screen for an account, and that screen's answer carries the extras "id" and "idToken".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", mOptions.mEmail)
                .putExtra("serverClientId", mOptions.mServerClientId);
    }
}
