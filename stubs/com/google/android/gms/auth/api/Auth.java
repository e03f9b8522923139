// Stand-in for the Google Sign-In API's entry point Auth, called by the app as
// Auth.GoogleSignInApi.getSignInResultFromIntent: the sign-in result held in the answer of the
// sign-in intent (see GoogleSignInClient).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful() ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
        }
    };
}
