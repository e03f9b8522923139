// Stand-in for Google Sign-In's GoogleSignInApi, the type of Auth.GoogleSignInApi: reads the
// sign-in result from the answer of the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
