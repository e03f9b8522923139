// Stand-in for the Google Sign-In API's result reader, called by the app as
// com.google.android.gms.auth.e.a_2.f (getSignInResultFromIntent): the sign-in result held in
// the answer of the sign-in intent (see GoogleSignInClient).
package com.google.android.gms.auth.e.a_2;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class f {

    public static GoogleSignInResult a(Intent data) {
        return new GoogleSignInResult(GoogleSignIn.a(data).isSuccessful() ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
    }
}
