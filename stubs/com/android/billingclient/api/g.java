// Stand-in for the Play Billing library's PurchasesUpdatedListener (called as g).
package com.android.billingclient.api;

import java.util.List;

public interface g {
    void a(int responseCode, List<f> purchases);
}
