/*
 * Keeps one shared Play billing client for the app and reports products and purchases to a single
 * registered listener. connect builds the client with this object as its purchase-update handler,
 * and when the setup callback reports code 0 it queries product details and reads existing
 * purchases; any other code, or a disconnect, goes to onBillingError. Loaded product details stay
 * in public fields that purchase later uses, so a purchase can only start after the matching query
 * has returned. Purchase state is mirrored into the stored "vip" int through BillingPrefs.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements g {

    /**
     * Results come from the client's asynchronous callbacks, so a listener set after loading
     * misses earlier calls but can still read the public product fields.
     */
    public interface BillingListener {
        void onDonateLoaded(SkuDetails productDetails);

        void onYearlyLoaded(SkuDetails productDetails);

        void onMonthlyLoaded(SkuDetails productDetails);

        void onPurchasesUpdated();

        void onBillingError();
    }

    // billing manager instance
    protected static BillingManager instance;

    // billing client provide access to play billing service
    private b_2 billingClient = null;

    // billing manager listener
    private BillingListener listener = null;

    // billing product details
    public SkuDetails donateProduct = null;

    public SkuDetails monthlyProduct = null;

    public SkuDetails yearlyProduct = null;

    /**
     * Result of the latest lookup in refreshVipState, which tries "inapp" first and then "subs";
     * hasAccess reads its list.
     */
    private f.a_2 purchaseResult = null;

    // vip state
    public int vipState = 0;

    // checked vip state
    public boolean vipChecked = false;

    // check if connected to billing client
    private boolean connected = false;

    // create single instance
    protected BillingManager() {
    }

    /**
     * Creates the instance on the first call, and later calls return the same object, so the
     * listener, products and state are shared by every caller.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Returns early while an existing client's a() returns true; otherwise a new client is built
     * with this object passed to builder.a, so purchase updates reach the a(int, List) override.
     */
    public void connect(Activity activity) {
        // check if already connected
        if (billingClient != null && billingClient.a()) {
            // connected to billing client currently
            return;
        }

        // connect
        b_2.b_3 builder = b_2.a(activity);
        // set billing listener
        builder.a(this);
        // create billing client
        billingClient = builder.a();

        // connect to play billing service
        billingClient.a(new d_2() {

            @Override
            public void a(int billingCode) {
                // Only code 0 counts as success, and both follow-up steps run only then.
                if (billingCode == 0) {
                    // connected to play billing
                    connected = true;
                    // check if products loaded on play
                    queryProducts(activity);
                    // check vip state
                    refreshVipState(activity);
                } else {
                    connected = false;
                    if (listener != null)
                        listener.onBillingError();
                }
            }

            // Dropping the client makes the next connect build a fresh one instead of returning
            // early.
            @Override
            public void a() {
                // destroy billing client
                billingClient = null;
                if (listener != null)
                    listener.onBillingError();
            }
        });

    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * True when any one of three holds: vipChecked is set, vipState is 1, or the last lookup found
     * at least one purchase; a new instance before any lookup returns false.
     */
    public boolean hasAccess() {
        return vipChecked || vipState == 1 || (purchaseResult != null && purchaseResult.a() != null && purchaseResult.a().size() > 0);
    }

    // query product details
    private void queryProducts(Activity activity) {

        // After a disconnect the client is null, so this reconnects instead; a successful setup
        // calls this method again.
        if (billingClient == null) {
            connect(activity);
            return;
        }

        List<String> productList;
        i.b_2 builder;

        /* query inapp products */
        productList = new ArrayList<>();
        // specify product
        productList.add("donate_all_life");
        // build sku details params
        builder = com.android.billingclient.api.i.c();
        // set sku details
        builder.a(productList);
        // set product type
        builder.a("inapp");

        // query products details
        billingClient.a(builder.a(), new j() {

            @Override
            public void a(int billingCode, List skuDetailsList) {
                // Only "donate_all_life" is requested, so the loop stores the first entry and
                // stops.
                if (billingCode == 0) {
                    // get one product in list
                    for (SkuDetails productDetails : (List<SkuDetails>) skuDetailsList) {
                        productDetails.c();
                        productDetails.b();
                        productDetails.d();
                        productDetails.a();
                        donateProduct = productDetails;
                        // send product details
                        if (listener != null)
                            listener.onDonateLoaded(donateProduct);
                        break;
                    }
                } else {
                    if (listener != null)
                        listener.onBillingError();
                }
            }
        });

        /* query subscription products */
        productList = new ArrayList<>();
        productList.add("mon_3");
        productList.add("one_year");
        // build sku details params
        builder = com.android.billingclient.api.i.c();
        // set sku details
        builder.a(productList);
        // set product type
        builder.a("subs");

        // query products details
        billingClient.a(builder.a(), new j() {
            @Override
            public void a(int billingCode, List skuDetailsList) {
                // Each entry is matched by its c() value against the two requested IDs, and an
                // entry matching neither is skipped.
                if (billingCode == 0) {
                    // handle sku details
                    for (SkuDetails productDetails : (List<SkuDetails>) skuDetailsList) {
                        String sku = productDetails.c();
                        productDetails.b();
                        productDetails.d();
                        productDetails.a();
                        if (sku.equals("one_year")) {
                            yearlyProduct = productDetails;
                            // send product details
                            if (listener != null)
                                listener.onYearlyLoaded(yearlyProduct);
                        } else if (sku.equals("mon_3")) {
                            monthlyProduct = productDetails;
                            // send product details
                            if (listener != null)
                                listener.onMonthlyLoaded(monthlyProduct);
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onBillingError();
                }
            }
        });
    }

    // refresh vip state from google play and store it locally
    private void refreshVipState(Activity activity) {
        // Falls back to "subs" only when the "inapp" result or its list is null or empty, so a
        // lifetime purchase takes priority.
        purchaseResult = billingClient.a("inapp");

        if (purchaseResult == null || purchaseResult.a() == null || purchaseResult.a().size() == 0) {
            purchaseResult = billingClient.a("subs");
        }

        // check if had purchased
        if (purchaseResult != null && purchaseResult.a() != null && purchaseResult.a().size() > 0) {
            // vip purchased
            if (vipState != 1) {
                vipState = 1;
                BillingPrefs.putInt(activity.getApplicationContext(), "vip", 1);
            }
        } else {
            // With nothing found the stored value becomes 0, while the vipState field keeps
            // whatever it held.
            BillingPrefs.putInt(activity.getApplicationContext(), "vip", 0);
        }
    }

    // make purchase
    public boolean purchase(Activity activity, int productType) {
        // Codes used here are 0 for monthly, 2 for yearly and 3 for donate; the call returns false
        // when the chosen product has not loaded yet. Any other code also selects donateProduct
        // below.
        if (donateProduct == null && productType == 3 || yearlyProduct == null && productType == 2 || monthlyProduct == null && productType == 0) {
            return false;
        }
        SkuDetails product = donateProduct;
        if (productType == 0) {
            product = monthlyProduct;
        } else if (productType == 2) {
            product = yearlyProduct;
        }

        int resultCode;

        // launch purchase flow
        e.b_2 builder = e.i();
        // set sku details
        builder.a(product);
        e flowParams = builder.a();

        // A result of 0 means only that the flow was launched; the purchase outcome arrives later
        // through a(int, List).
        resultCode = billingClient.a(activity, flowParams);

        return resultCode == 0;
    }

    /**
     * Reports updates to the listener only for code 0 and does not read the list, so hasAccess
     * changes only after refreshVipState runs again, which happens on a successful connect.
     */
    @Override
    public void a(int billingCode, List<f> list) {

        // check purchase result
        if (billingCode == 0 && listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
