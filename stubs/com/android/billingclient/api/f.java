// Stand-in for the Play Billing library's Purchase (called as f) and its PurchasesResult (f.a_2).
package com.android.billingclient.api;

import java.util.List;

public class f {
    final String sku;
    final String type;

    f(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static class a_2 {
        private final List<f> purchases;

        a_2(List<f> purchases) {
            this.purchases = purchases;
        }

        // purchases list, null when the query failed
        public List<f> a() {
            return purchases;
        }
    }
}
