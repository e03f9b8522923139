// Stand-in for Google Sign-In's GoogleSignInClient.
// There is no Google account chooser here: the sign-in intent is the request to the local
// account chooser and already names the one account it offers, the local account of this
// machine (System properties "closet.google.name" and "closet.google.email", by default the
// user name and user@localhost). The chooser answers by returning that intent as the result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_NAME = "com.google.android.gms.auth.extra.NAME";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.extra.SCOPES";
    static final String EXTRA_CLIENT_ID = "com.google.android.gms.auth.extra.CLIENT_ID";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        String user = System.getProperty("user.name", "user");
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_NAME, System.getProperty("closet.google.name", user));
        if (options.requestEmail) {
            intent.putExtra(EXTRA_EMAIL, System.getProperty("closet.google.email", user + "@localhost"));
        }
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        intent.putExtra(EXTRA_CLIENT_ID, options.serverClientId);
        return intent;
    }

    // the local chooser keeps no session, so signing out is done at once
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
