// Stand-in for the Play Billing library's SkuDetailsResponseListener (called as j).
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(int responseCode, List<SkuDetails> skuDetailsList);
}
