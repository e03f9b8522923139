/*
 * Hosts the app's five-tab main screen and runs the start-up work. onCreate sets up the billing
 * prefs, the local store, the billing connection and the interstitial manager, and restores the
 * saved VIP state. It then builds the ViewPager with five fragments and keeps the tab icons in
 * step through selectTab. One banner layout carries two messages: a remote update notice fetched
 * on a background thread, or a VIP upgrade prompt shown only when no update is pending. The
 * updateAvailable flag decides what the banner button opens. A "link" extra in the launching
 * intent opens a web page and moves to the fourth tab.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.closet.adapter.TabPagerAdapter;
import app.ads.InterstitialAdManager;
import app.fragment.ClothesFragment;
import app.fragment.MenuFragment;
import app.fragment.NewsFragment;
import app.fragment.OutfitCalendarFragment;
import app.fragment.OutfitFragment;
import app.model.Photo;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.net.ClosetApi;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.noti.NotificationHelper;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    LinearLayout versionLayout;
    ImageButton closeBtn;
    TextView versionInfoTV;
    Button updateBtn;
    private boolean updateAvailable = false;
    private boolean linkOpened = false;

    /**
     * Rebuilds every tab's custom view from the adapter. All tabs first get their unselected view,
     * then the tab at position gets the selected view, so only that tab looks active. It runs at
     * start-up and on each page change.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab other = tabLayout.getTabAt(i);
            other.setCustomView(null);
            other.setCustomView(this.pagerAdapter.createUnselectedTab(this, i));
        }
        final TabLayout.Tab tab = tabLayout.getTabAt(position);
        tab.setCustomView(null);
        tab.setCustomView(this.pagerAdapter.createSelectedTab(this, position));
    }


    /**
     * Shows the VIP banner at most once per two days, using times in whole seconds and the last
     * shown time stored under "donate_require". Example: last shown at 1000 and now 173801 gives a
     * gap of 172801, which is more than 172800, so the banner shows and 173801 is stored. It
     * returns early on first launch or when the user already has access.
     */
    private void showVipPrompt() {

        int now = (int) (System.currentTimeMillis() / 1000);

        int last = BillingPrefs.getInt(getApplicationContext(), "donate_require");
        if (InterstitialAdManager.getInstance().isFirstLaunch() || BillingManager.getInstance().hasAccess()) {
            return;
        }

        if (now - last > 86400 * 2) {//2days
            versionLayout.setVisibility(View.VISIBLE);
            versionInfoTV.setText(R.string.upgrade_vip_require);
            updateBtn.setText(R.string.upgrade_vip);

            BillingPrefs.putInt(getApplicationContext(), "donate_require", now);
        }
    }

    /**
     * Fetches version info off the main thread, then posts the decision to the UI thread, because
     * views may only be changed there. The update notice appears only when a version came back,
     * its name differs from the installed version name and its cover flag is set. The notice text
     * comes from the path field. Every other case, including a null result, falls through to the
     * VIP prompt.
     */
    private void checkRemoteBanner() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Photo version = ClosetApi.fetchVersion(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (version != null && !AppUtils.getAppVersionName(getApplicationContext()).equals(version.getName()) && version.isCover()) {
                            // Marks the banner as an update notice, so updateBtn opens the market
                            // page rather than the purchase screen.
                            updateAvailable = true;
                            versionLayout.setVisibility(View.VISIBLE);
                            versionInfoTV.setText(version.getPath());
                        } else {
                            showVipPrompt();
                        }
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * Temp files are deleted on a separate thread so onCreate is not held up. Nothing waits for it
     * to finish.
     */
    private void clearTempFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils.clearTempFiles(getApplicationContext());
            }
        });
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // BillingPrefs is initialized first because the "vip" value is read from it a few lines
        // below.
        BillingPrefs.initialize(getApplicationContext());
        ClosetStore.getInstance().initRealm(this.getApplicationContext());
        BillingManager.getInstance().connect(this);
        InterstitialAdManager.getInstance().init(this);
        BillingManager.getInstance().vipState = BillingPrefs.getInt(getApplicationContext(), "vip");

        versionLayout = (LinearLayout) findViewById(R.id.versionLayout);
        closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        versionInfoTV = (TextView) findViewById(R.id.versionInfoTV);
        updateBtn = (Button) findViewById(R.id.updateBtn);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // The order of these calls fixes the tab positions. Position 3 is the news tab that the
        // link handling below switches to. Each tab gets a colored icon and a gray icon for its
        // unselected state.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        pagerAdapter.addTab(OutfitFragment.newInstance("", ""), R.mipmap.icon_model, R.mipmap.icon_model_gray);
        pagerAdapter.addTab(ClothesFragment.newInstance("", ""), R.mipmap.icon_blouse, R.mipmap.icon_blouse_gray);
        pagerAdapter.addTab(OutfitCalendarFragment.newInstance("", ""), R.mipmap.icon_calendar, R.mipmap.icon_calendar_gray);
        pagerAdapter.addTab(NewsFragment.newInstance("", ""), R.mipmap.icon_news, R.mipmap.icon_news_gray);
        pagerAdapter.addTab(MenuFragment.newInstance("", ""), R.mipmap.icon_app, R.mipmap.icon_app_gray);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The page-change listener is added only after this, so the first tab's selected look has
        // to be set here directly.
        selectTab(0);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }
        });


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                versionLayout.setVisibility(View.GONE);
            }
        });
        // One button serves both banner messages. When updateAvailable is set it opens the market
        // page, otherwise the purchase screen. In both cases the banner is then hidden.
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateAvailable) {
                    AppUtils.openMarketPage(MainActivity.this);
                } else {
                    startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
                }
                versionLayout.setVisibility(View.GONE);
            }
        });


        NotificationHelper.logInstanceId();
        NotificationHelper.subscribeToNewsTopic(getApplicationContext());

        // linkOpened keeps this instance from opening the same link twice. The web page opens on
        // top, while the pager behind it moves to the news tab.
        if (getIntent() != null && !this.linkOpened) {
            String link = getIntent().getStringExtra("link");
            if (link != null && !link.isEmpty()) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("link", link);
                this.linkOpened = true;
                startActivity(intent);
                selectTab(3);
                viewPager.setCurrentItem(3);
            }
        }

        // Both calls start background threads and return at once.
        clearTempFiles();
        checkRemoteBanner();
    }

}
