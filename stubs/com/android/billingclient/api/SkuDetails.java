// Stand-in for the Play Billing library's SkuDetails (also called as h): one product's details.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String title;
    private final String price;
    private final String description;

    SkuDetails(String sku, String type, String title, String price, String description) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    // description
    public String a() {
        return description;
    }

    // price
    public String b() {
        return price;
    }

    // product id
    public String c() {
        return sku;
    }

    // title, with the app name in brackets
    public String d() {
        return title;
    }
}
