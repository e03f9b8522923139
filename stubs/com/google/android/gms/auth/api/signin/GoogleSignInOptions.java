// Stand-in for Google Sign-In's GoogleSignInOptions:
// what a sign-in asks for - the server client id, the e-mail address and the scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    // the plain sign-in, asking for nothing more
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new LinkedHashSet<Scope>(), false, null);

    final Set<Scope> scopes;
    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean requestEmail, String serverClientId) {
        this.scopes = scopes;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private final Set<Scope> scopes;
        private boolean requestEmail;
        private String serverClientId;

        /**
         * Starting from DEFAULT_SIGN_IN copies no scopes here, whereas the real default already
         * asks for the user's ID and basic profile.
         */
        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestScopes(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), requestEmail, serverClientId);
        }
    }
}
