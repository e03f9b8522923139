// Stand-in for google-api-client-android's GoogleAccountCredential (not served): the account
// credential the Drive client is built with. No token service runs here, so the selected local
// account itself is sent as the bearer token; a request without a selected account fails, as
// the real credential fails to get a token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        if (selectedAccount == null) {
            throw new IOException("No Google account selected");
        }
        request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
    }
}
