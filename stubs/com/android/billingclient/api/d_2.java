// Stand-in for the Play Billing library's BillingClientStateListener (called as d_2).
package com.android.billingclient.api;

public interface d_2 {
    // setup finished with a response code
    void a(int responseCode);

    // service disconnected
    void a();
}
