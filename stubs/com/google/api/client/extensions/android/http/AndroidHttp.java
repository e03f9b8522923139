// Stand-in for google-http-client-android's AndroidHttp (not served): the compatible transport,
// which on every Android level the app supports is the java.net transport.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new NetHttpTransport();
    }
}
