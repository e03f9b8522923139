// Stand-in for Google Sign-In's GoogleSignInResult: the status of a sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final Status status;

    public GoogleSignInResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
