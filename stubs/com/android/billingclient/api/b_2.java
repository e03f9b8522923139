// Stand-in for the Play Billing library's BillingClient (called as b_2): connects at once, lists the
// products from the plain list below and answers every purchase unpaid (user cancelled). Only a
// test's own call to approveNextPurchase() makes the next purchase succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int SERVICE_DISCONNECTED = -1;

    // products on offer: id, type, title, price, description
    private static final String[][] PRODUCTS = {
            {"mon_3", "subs", "VIP 3 months", "$2.99", "All features and no ads for three months"},
            {"one_year", "subs", "VIP 1 year", "$7.99", "All features and no ads for one year"},
            {"donate_all_life", "inapp", "VIP lifetime", "$19.99", "All features and no ads for life"},
    };

    // purchases made in this process (only approved ones)
    private static final List<f> purchases = new ArrayList<>();

    // set only by a test, consumed by the next purchase
    private static boolean approveNext = false;

    private final Context context;
    private final g listener;
    private boolean ready = false;

    private b_2(Context context, g listener) {
        this.context = context;
        this.listener = listener;
    }

    public static b_3 a(Context context) {
        return new b_3(context);
    }

    public static class b_3 {
        private final Context context;
        private g listener;

        private b_3(Context context) {
            this.context = context;
        }

        public b_3 a(g listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new b_2(context, listener);
        }
    }

    // is ready
    public boolean a() {
        return ready;
    }

    // start connection
    public void a(d_2 stateListener) {
        ready = true;
        stateListener.a(OK);
    }

    // query product details of the asked ids and type
    public void a(i params, j detailsListener) {
        if (!ready) {
            detailsListener.a(SERVICE_DISCONNECTED, null);
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        List<SkuDetails> list = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (product[1].equals(params.type) && params.skus.contains(product[0])) {
                list.add(new SkuDetails(product[0], product[1], product[2] + " (" + appName + ")", product[3], product[4]));
            }
        }
        detailsListener.a(OK, list);
    }

    // query owned purchases of a type
    public f.a_2 a(String type) {
        if (!ready) {
            return new f.a_2(null);
        }
        List<f> owned = new ArrayList<>();
        synchronized (purchases) {
            for (f purchase : purchases) {
                if (purchase.type.equals(type)) {
                    owned.add(purchase);
                }
            }
        }
        return new f.a_2(owned);
    }

    // launch billing flow: unpaid unless a test approved this purchase
    public int a(Activity activity, e params) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        SkuDetails product = params.skuDetails;
        if (approveNext) {
            approveNext = false;
            f purchase = new f(product.c(), product.type);
            synchronized (purchases) {
                purchases.add(purchase);
            }
            listener.a(OK, Collections.singletonList(purchase));
        } else {
            listener.a(USER_CANCELED, null);
        }
        return OK;
    }

    /**
     * For tests only: the next purchase flow is approved as paid. Nothing in the app calls this.
     */
    public static void approveNextPurchase() {
        approveNext = true;
    }
}
