package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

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
    private BillingClient billingClient = null;

    // billing manager listener
    private BillingListener listener = null;

    // billing product details
    public SkuDetails donateProduct = null;

    public SkuDetails monthlyProduct = null;

    public SkuDetails yearlyProduct = null;

    private Purchase.PurchasesResult purchaseResult = null;

    // vip state
    public int vipState = 0;

    // checked vip state
    public boolean vipChecked = false;

    // check if connected to billing client
    private boolean connected = false;

    // create single instance
    protected BillingManager() {
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void connect(Activity activity) {
        // check if already connected
        if (billingClient != null && billingClient.isReady()) {
            // connected to billing client currently
            return;
        }

        // connect
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // set billing listener
        builder.setListener(this);
        // create billing client
        billingClient = builder.build();

        // connect to play billing service
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(int billingCode) {
                if (billingCode == BillingClient.BillingResponse.OK) {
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

            @Override
            public void onBillingServiceDisconnected() {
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

    public boolean hasAccess() {
        return vipChecked || vipState == 1 || (purchaseResult != null && purchaseResult.getPurchasesList() != null && purchaseResult.getPurchasesList().size() > 0);
    }

    // query product details
    private void queryProducts(Activity activity) {

        if (billingClient == null) {
            connect(activity);
            return;
        }

        List<String> productList;
        SkuDetailsParams.Builder builder;

        /* query inapp products */
        productList = new ArrayList<>();
        // specify product
        productList.add("donate_all_life");
        // build sku details params
        builder = SkuDetailsParams.newBuilder();
        // set sku details
        builder.setSkusList(productList);
        // set product type
        builder.setType(BillingClient.SkuType.INAPP);

        // query products details
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(int billingCode, List skuDetailsList) {
                if (billingCode == BillingClient.BillingResponse.OK) {
                    // get one product in list
                    for (SkuDetails productDetails : (List<SkuDetails>) skuDetailsList) {
                        productDetails.getSku();
                        productDetails.getPrice();
                        productDetails.getTitle();
                        productDetails.getDescription();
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
        builder = SkuDetailsParams.newBuilder();
        // set sku details
        builder.setSkusList(productList);
        // set product type
        builder.setType(BillingClient.SkuType.SUBS);

        // query products details
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int billingCode, List skuDetailsList) {
                if (billingCode == BillingClient.BillingResponse.OK) {
                    // handle sku details
                    for (SkuDetails productDetails : (List<SkuDetails>) skuDetailsList) {
                        String sku = productDetails.getSku();
                        productDetails.getPrice();
                        productDetails.getTitle();
                        productDetails.getDescription();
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
        purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (purchaseResult == null || purchaseResult.getPurchasesList() == null || purchaseResult.getPurchasesList().size() == 0) {
            purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        }

        // check if had purchased
        if (purchaseResult != null && purchaseResult.getPurchasesList() != null && purchaseResult.getPurchasesList().size() > 0) {
            // vip purchased
            if (vipState != 1) {
                vipState = 1;
                BillingPrefs.putInt(activity.getApplicationContext(), "vip", 1);
            }
        } else {
            BillingPrefs.putInt(activity.getApplicationContext(), "vip", 0);
        }
    }

    // make purchase
    public boolean purchase(Activity activity, int productType) {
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
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // set sku details
        builder.setSkuDetails(product);
        BillingFlowParams flowParams = builder.build();

        resultCode = billingClient.launchBillingFlow(activity, flowParams);

        return resultCode == 0;
    }

    @Override
    public void onPurchasesUpdated(int billingCode, List<Purchase> list) {

        // check purchase result
        if (billingCode == 0 && listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
