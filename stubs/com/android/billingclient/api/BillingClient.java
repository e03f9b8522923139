// Stand-in for the Play Billing library's BillingClient: connects at once, lists the
// products from the plain list below and answers every purchase unpaid (user cancelled). Only a
// test's own call to approveNextPurchase() makes the next purchase succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // products on offer: id, type, title, price, description
    private static final String[][] PRODUCTS = {
            {"mon_3", SkuType.SUBS, "VIP 3 months", "$2.99", "All features and no ads for three months"},
            {"one_year", SkuType.SUBS, "VIP 1 year", "$7.99", "All features and no ads for one year"},
            {"donate_all_life", SkuType.INAPP, "VIP lifetime", "$19.99", "All features and no ads for life"},
    };

    // purchases made in this process (only approved ones)
    private static final List<Purchase> purchases = new ArrayList<>();

    // set only by a test, consumed by the next purchase
    private static boolean approveNext = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    // is ready
    public boolean isReady() {
        return ready;
    }

    // start connection
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    // query product details of the asked ids and type
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (!ready) {
            detailsListener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        List<SkuDetails> list = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (product[1].equals(params.type) && params.skus.contains(product[0])) {
                list.add(new SkuDetails(product[0], product[1], product[2] + " (" + appName + ")", product[3], product[4]));
            }
        }
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, list);
    }

    // query owned purchases of a type
    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.type.equals(type)) {
                    owned.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    // launch billing flow: unpaid unless a test approved this purchase
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        SkuDetails product = params.skuDetails;
        if (approveNext) {
            approveNext = false;
            Purchase purchase = new Purchase(product.getSku(), product.type);
            synchronized (purchases) {
                purchases.add(purchase);
            }
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    /**
     * For tests only: the next purchase flow is approved as paid. Nothing in the app calls this.
     */
    public static void approveNextPurchase() {
        approveNext = true;
    }
}
