// Stand-in for the Play Billing library's BillingFlowParams (called as e).
package com.android.billingclient.api;

public class e {
    final SkuDetails skuDetails;

    private e(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static b_2 i() {
        return new b_2();
    }

    public static class b_2 {
        private SkuDetails skuDetails;

        private b_2() {
        }

        public b_2 a(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public e a() {
            return new e(skuDetails);
        }
    }
}
