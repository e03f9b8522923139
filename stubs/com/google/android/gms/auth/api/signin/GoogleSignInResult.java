// Stand-in for Google Sign-In's GoogleSignInResult (members named as the app calls them).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final Status status;

    public GoogleSignInResult(Status status) {
        this.status = status;
    }

    // getStatus
    public Status a() {
        return status;
    }
}
