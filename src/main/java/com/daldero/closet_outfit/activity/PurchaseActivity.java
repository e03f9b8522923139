/*
 * Shows the purchase options with their store prices and starts purchases through the
 * BillingManager singleton. The activity registers itself as the manager's listener in onCreate
 * and clears it in onDestroy. In between, product details arrive through the three load callbacks,
 * and a completed purchase arrives through onPurchasesUpdated. showPrices replays any products the
 * manager already holds, so details loaded before the listener was set still reach the views. A
 * purchase marks the user as VIP in memory and in preferences, then fades in a confirmation
 * dialog.
 */
package com.daldero.closet_outfit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.billing.FadeUtils;

import com.android.billingclient.api.SkuDetails;
import com.daldero.closet_outfit.R;

public class PurchaseActivity extends AppCompatActivity implements BillingManager.BillingListener {
    ImageButton closeButton;
    RelativeLayout vipDialog;
    /**
     * The views are numbered by slot: slot 1 shows the monthly product, slot 2 the yearly product
     * and slot 3 the donate product.
     */
    private TextView price1View;
    private TextView info1View;
    private TextView price2View;
    private TextView info2View;
    private TextView price3View;
    private TextView info3View;
    RelativeLayout buyYearButton;
    RelativeLayout buy3MonthsButton;
    RelativeLayout buyAllButton;

    /**
     * Records the purchase in two places: the singleton's vipState and the persisted "vip"
     * preference. It then makes the confirmation dialog visible at alpha 0 and hands it to
     * FadeUtils.fadeIn.
     */
    private void markVipBought() {
        BillingManager.getInstance().vipState = 1;
        BillingPrefs.putInt(getApplicationContext(), "vip", 1);

        vipDialog.setAlpha(0f);
        vipDialog.setVisibility(View.VISIBLE);
        FadeUtils.fadeIn(vipDialog, 500, 0, null);
    }

    /**
     * Passes any product details the manager already holds to the same callbacks used for later
     * loads. Null products are skipped, and their views keep whatever text the layout gives them.
     */
    private void showPrices() {
        if (BillingManager.getInstance().donateProduct != null) {
            onDonateLoaded(BillingManager.getInstance().donateProduct);
        }

        if (BillingManager.getInstance().yearlyProduct != null) {
            onYearlyLoaded(BillingManager.getInstance().yearlyProduct);
        }

        if (BillingManager.getInstance().monthlyProduct != null) {
            onMonthlyLoaded(BillingManager.getInstance().monthlyProduct);
        }
    }

    @Override
    public void onDonateLoaded(final SkuDetails details) {
        // The view updates are posted with runOnUiThread, because views may only be touched on the
        // main thread and the manager decides which thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text from b() goes to the price view. The text from d() is cut at the first
                // " (", so "Gold (Shop)" shows as "Gold", while a title without " (" is shown
                // whole.
                price3View.setText(details.b());
                String title1 = details.d();
                String title = title1;
                String[] arr = title1.split(" \\(");
                if (arr.length > 1) {
                    title = arr[0];
                }
                info3View.setText(title);
            }
        });

    }

    @Override
    public void onYearlyLoaded(final SkuDetails details) {
        // Same steps as onDonateLoaded, writing to slot 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                price2View.setText(details.b());
                String title1 = details.d();
                String title = title1;
                String[] arr = title1.split(" \\(");
                if (arr.length > 1) {
                    title = arr[0];
                }
                info2View.setText(title);
            }
        });
    }

    @Override
    public void onMonthlyLoaded(final SkuDetails details) {
        // Same steps as onDonateLoaded, writing to slot 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                price1View.setText(details.b());
                String title1 = details.d();
                String title = title1;
                String[] arr = title1.split(" \\(");
                if (arr.length > 1) {
                    title = arr[0];
                }
                info1View.setText(title);
            }
        });
    }

    /**
     * Every purchase update is handled as a VIP purchase, whichever product was bought.
     */
    @Override
    public void onPurchasesUpdated() {
        markVipBought();
    }

    @Override
    public void onBillingError() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        vipDialog = findViewById(R.id.dialogVipBought);
        closeButton = findViewById(R.id.closeBtn);
        info1View = findViewById(R.id.tvInfo1);
        info2View = findViewById(R.id.tvInfo2);
        info3View = findViewById(R.id.tvInfo3);
        price1View = findViewById(R.id.tvPrice1);
        price2View = findViewById(R.id.tvPrice2);
        price3View = findViewById(R.id.tvPrice3);
        buy3MonthsButton = findViewById(R.id.btnBuy3Months);
        buyYearButton = findViewById(R.id.btnBuyYear);
        buyAllButton = findViewById(R.id.btnBuyAll);

        // Registered before showPrices and the buttons are wired, and cleared again in onDestroy.
        BillingManager.getInstance().setListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The product codes 0, 2 and 3 are passed as they stand to BillingManager.purchase.
        buy3MonthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchase(PurchaseActivity.this, 0);
            }
        });

        buyYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchase(PurchaseActivity.this, 2);
            }
        });

        buyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchase(PurchaseActivity.this, 3);
            }
        });

        showPrices();
    }

    @Override
    protected void onDestroy() {
        BillingManager.getInstance().clearListener();
        super.onDestroy();
    }
}
