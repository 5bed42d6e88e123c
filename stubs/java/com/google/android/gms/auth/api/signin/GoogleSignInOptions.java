// Stand-in for Google sign-in's options (the sign-in service is not rebuilt).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean mEmail;
    final String mServerClientId;

    private GoogleSignInOptions(boolean email, String serverClientId) {
        mEmail = email;
        mServerClientId = serverClientId;
    }

    public static class Builder {
        private boolean mEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mEmail = options.mEmail;
            mServerClientId = options.mServerClientId;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        /**
         * Stores any string, while Play services' requestIdToken rejects an empty server client
         * id.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmail, mServerClientId);
        }
    }
}
