// Stand-in for the Play Billing library's BillingClientStateListener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    // setup finished with a response code
    void onBillingSetupFinished(int responseCode);

    // service disconnected
    void onBillingServiceDisconnected();
}
