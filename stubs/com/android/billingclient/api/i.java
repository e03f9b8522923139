// Stand-in for the Play Billing library's SkuDetailsParams (called as i).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class i {
    final List<String> skus;
    final String type;

    private i(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static b_2 c() {
        return new b_2();
    }

    public static class b_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        private b_2() {
        }

        public b_2 a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public b_2 a(String type) {
            this.type = type;
            return this;
        }

        public i a() {
            return new i(skus, type);
        }
    }
}
