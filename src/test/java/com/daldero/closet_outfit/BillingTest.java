/*
 * Drives the whole app through Robolectric to check the version banner, the VIP prompt and its
 * two-day spacing, the menu tab's actions, buying VIP, and the ads a non-VIP user sees. launch
 * builds Splash, then Main from the intent Splash started. launch(true) first drops the
 * singletons, so preferences and stored data carry over and the start counts as a later launch of
 * the same install; AppTest wipes everything between tests. Helpers switch pager pages, open Sync
 * or the news tab and count banners, and next consumes and checks each started intent in order.
 */
package com.daldero.closet_outfit;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.b_2;
import com.daldero.closet_outfit.activity.ClothSelectionActivity;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.PurchaseActivity;
import com.daldero.closet_outfit.activity.SplashActivity;
import com.daldero.closet_outfit.activity.SyncActivity;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdEventListener;
import app.ads.BaseAdManager;
import app.ads.InterstitialAdManager;
import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.billing.Http;
import app.fragment.NewsFragment;
import app.model.Outfit;
import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTest {
    /**
     * The application whose preferences BillingPrefs reads and writes here, to set or check the
     * app's state.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * getDeclaredField finds only fields declared on c itself. A field inherited from a superclass
     * must be looked up on the class that declares it, as the ad listener is on BaseAdManager.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Reads the static purchases list of b_2 and each entry's sku field by reflection, keeping
     * list order. Because of that, the assertion on all three skus also checks the order they were
     * bought in.
     */
    private List<String> purchasedSkus() throws Exception {
        List<String> skus = new ArrayList<>();
        for (Object p : (List<?>) field(b_2.class, "purchases").get(null))
            skus.add((String) field(p.getClass(), "sku").get(p));
        return skus;
    }

    /** Starts the app from its launcher (a later start of the same install drops the singletons first). */
    private MainActivity launch(boolean again) throws Exception {
        // restart clears only the singletons and the Realm cache, not preferences or files. The
        // launch counters behind the VIP prompt and the ads therefore still see the earlier
        // launches.
        if (again) restart();
        field(MobileAds.class, "rewardedVideoAd").set(null, null);   // the ad SDK's state lives as long as the process
        // setup runs the full create, start and resume cycle. Main is built from the intent Splash
        // started, so it receives whatever that intent carries.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the version fetch runs on a thread and answers on the main looper
        View banner = main.findViewById(R.id.versionLayout);
        // Polls at most 60 times 50 ms, about 3 s, and stops as soon as the banner shows. On a
        // launch with no banner the whole wait runs and Main is returned anyway, so callers that
        // expect GONE pay this delay.
        for (int i = 0; i < 60 && banner.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return main;
    }

    /**
     * idle runs what the page switch posted before the lookup. The id is searched in the whole
     * activity tree, so it must not also exist on another attached page.
     */
    private static View page(MainActivity main, int page, int id) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(page);
        idle();
        return main.findViewById(id);
    }

    /**
     * The menu tab is page 4; every check of a menu button goes through here.
     */
    private static View menuPage(MainActivity main, int id) {
        return page(main, 4, id);
    }

    /** Opens Sync from the menu and counts the banners in it. */
    private static int syncBanners(MainActivity main) {
        // Each call consumes one started intent, checked to be Sync, and builds a new
        // SyncActivity. The count therefore reflects that single opening of the screen.
        menuPage(main, R.id.btnSync).performClick();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, next(main, SyncActivity.class)).setup().get();
        idle();
        return ((ViewGroup) sync.findViewById(R.id.mainLayout)).getChildCount();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the news tab and counts the rows showing a banner. */
    private static int newsBanners(MainActivity main) throws Exception {
        // Only the switch to page 3 matters here; id 0 is passed because the returned view is
        // unused.
        page(main, 3, 0);
        RecyclerView rows = null;
        // If several fragments are NewsFragment, the last one's list is kept. With none, rows
        // stays null and the wait below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NewsFragment) rows = f.getView().findViewById(R.id.recyclerView);
        // Waits up to 100 times 50 ms, about 5 s, for the first rows from the news server to be
        // laid out.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        int banners = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup ad = rows.getChildAt(i).findViewById(R.id.adLayout);
            // A row counts only when its adLayout is visible and holds exactly one child, so a
            // visible but empty ad slot is not a banner.
            if (ad.getVisibility() == View.VISIBLE && ad.getChildCount() == 1) banners++;
        }
        return banners;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so calls must follow the
     * order in which the app started activities.
     */
    private static Intent next(android.app.Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Replaces the whole file with the base news plus one version object holding show, ver and an
     * info text built from ver. For example, ver 2.0 gives the info "Version 2.0 is out.".
     */
    private static void version(File data, int show, String ver) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/newsserver/news.json").toPath()), "UTF-8"));
        json.put("version", new JSONObject().put("show", show).put("ver", ver).put("info", "Version " + ver + " is out."));
        Files.write(data.toPath(), json.toString().getBytes("UTF-8"));
    }

    @Test
    public void anotherVersionOnTheServerOpensTheUpdateBannerElseTheVipPrompt() throws Exception {
        // A separate server on a temporary file lets this test change the version served. The
        // property points the app's Http at it until the finally block points it back to the
        // shared server.
        File data = File.createTempFile("news", ".json");
        NewsServer server = new NewsServer(0, data);
        server.start();
        System.setProperty(Http.BASE_URL_PROPERTY, server.getUrl());
        try {
            // The installed version reads 1.0 in the menu test. So 2.0 with show 1 counts as
            // another version and opens the update banner even on the first launch.
            version(data, 1, "2.0");
            MainActivity main = launch(false);
            assertEquals(View.VISIBLE, main.findViewById(R.id.versionLayout).getVisibility());
            assertEquals("Version 2.0 is out.", text(main, R.id.versionInfoTV));
            // Update opens the store details page for this package and hides the banner at once.
            main.findViewById(R.id.updateBtn).performClick();
            assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(View.GONE, main.findViewById(R.id.versionLayout).getVisibility());

            // the installed version: the VIP prompt instead
            version(data, 1, "1.0");
            // With the same version as installed there is no update banner. Since this is a later
            // launch, the VIP prompt takes its place in the same text view.
            main = launch(true);
            assertEquals(ctx.getString(R.string.upgrade_vip_require), text(main, R.id.versionInfoTV));

            // another version not to be shown, and the VIP prompt waits two days
            version(data, 0, "2.0");
            // show 0 suppresses the update banner, and the VIP prompt was shown one launch
            // earlier, inside the two-day gap, so nothing shows.
            main = launch(true);
            assertEquals(View.GONE, main.findViewById(R.id.versionLayout).getVisibility());
        } finally {
            System.setProperty(Http.BASE_URL_PROPERTY, news.getUrl());
            server.stop();
            data.delete();
        }
    }

    @Test
    public void vipPromptSkipsTheFirstLaunchAndShowsAtMostOnceInTwoDays() throws Exception {
        MainActivity main = launch(false);
        View banner = main.findViewById(R.id.versionLayout);
        // The first launch of an install shows no prompt.
        assertEquals(View.GONE, banner.getVisibility());

        main = launch(true);
        banner = main.findViewById(R.id.versionLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(ctx.getString(R.string.upgrade_vip_require), text(main, R.id.versionInfoTV));
        assertEquals(ctx.getString(R.string.upgrade_vip), text(main, R.id.updateBtn));
        // The VIP button opens the purchase screen and hides the banner; the following launch,
        // within two days, shows nothing.
        main.findViewById(R.id.updateBtn).performClick();
        next(main, PurchaseActivity.class);
        assertEquals(View.GONE, banner.getVisibility());

        assertEquals(View.GONE, launch(true).findViewById(R.id.versionLayout).getVisibility());

        // The value is seconds since 1970. Now minus 2 × 86400 = 172800 s, minus 60 s more, puts
        // the last prompt just over two days back, so the next launch shows it again.
        int twoDaysAgo = (int) (System.currentTimeMillis() / 1000) - 86400 * 2 - 60;
        BillingPrefs.putInt(ctx, "donate_require", twoDaysAgo);
        main = launch(true);
        banner = main.findViewById(R.id.versionLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Close hides the banner as well.
        main.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void menuTabShowsTheVersionAndSharesMailsRatesAndSyncs() throws Exception {
        MainActivity main = launch(false);
        assertEquals("Version 1.0", ((TextView) menuPage(main, R.id.tvVersion)).getText().toString());
        String market = "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();

        // Share, suggest and bug each start a chooser whose EXTRA_INTENT holds the real intent.
        // The share text is share_message, a space, then the store page link.
        main.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ctx.getString(R.string.share_message) + " " + market, share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btnSuggest).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + ctx.getString(R.string.support_email), mail.getDataString());
        assertEquals(ctx.getString(R.string.mail_subject_suggestion), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The bug mail's subject carries the installed version in brackets after mail_subject_bug.
        main.findViewById(R.id.btnBug).performClick();
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(ctx.getString(R.string.mail_subject_bug) + " (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        main.findViewById(R.id.btnRating).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btnSync).performClick();
        next(main, SyncActivity.class);
    }

    @Test
    public void buyProListsTheProductsAndOnlyAnApprovedPurchaseMarksVipAndLiftsTheLimits() throws Exception {
        // The first launch builds the store with its sample outfits; four more make eight, which
        // reaches the free limit.
        launch(false);
        for (int k = 0; k < 4; k++)   // 8 outfits with the samples
            ClosetStore.getInstance().addOutfit(ctx, new Outfit(0, 1, "", "", 0, new ArrayList<Integer>(), new ArrayList<Integer[]>()));
        // The second launch reloads the store and counts as a later launch, so the sync banner
        // shows.
        MainActivity main = launch(true);
        // With the limit reached, add outfit leads to the purchase screen instead of the outfit
        // selection.
        page(main, 0, R.id.addOutfitBtn).performClick();
        next(main, PurchaseActivity.class);
        assertEquals(1, syncBanners(main));

        menuPage(main, R.id.btnBuyPro).performClick();
        PurchaseActivity buy = Robolectric.buildActivity(PurchaseActivity.class, next(main, PurchaseActivity.class)).setup().get();
        assertEquals("VIP 3 months", text(buy, R.id.tvInfo1));
        assertEquals("$2.99", text(buy, R.id.tvPrice1));
        assertEquals("VIP 1 year", text(buy, R.id.tvInfo2));
        assertEquals("$7.99", text(buy, R.id.tvPrice2));
        assertEquals("VIP lifetime", text(buy, R.id.tvInfo3));
        assertEquals("$19.99", text(buy, R.id.tvPrice3));

        int[] buttons = {R.id.btnBuy3Months, R.id.btnBuyYear, R.id.btnBuyAll};
        for (int b : buttons)   // unpaid: nothing changes
            buy.findViewById(b).performClick();
        assertTrue(purchasedSkus().isEmpty());
        assertEquals(0, BillingPrefs.getInt(ctx, "vip"));
        assertEquals(View.GONE, buy.findViewById(R.id.dialogVipBought).getVisibility());

        // approveNextPurchase is called before each click, so all three purchases go through and
        // are recorded in click order.
        for (int b : buttons) {
            b_2.approveNextPurchase();
            buy.findViewById(b).performClick();
        }
        assertEquals(Arrays.asList("mon_3", "one_year", "donate_all_life"), purchasedSkus());
        assertEquals(1, BillingPrefs.getInt(ctx, "vip"));
        View thanks = buy.findViewById(R.id.dialogVipBought);
        // One second of main-looper time lets the thanks dialog's fade-in reach full alpha before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, thanks.getVisibility());
        assertEquals(1f, thanks.getAlpha(), 0.01f);
        buy.findViewById(R.id.closeBtn).performClick();
        assertTrue(buy.isFinishing());

        // As VIP, add outfit now opens the selection screen despite the eight outfits.
        page(main, 0, R.id.addOutfitBtn).performClick();
        next(main, ClothSelectionActivity.class);
        // A zero timestamp puts the last prompt far in the past, so only the VIP state can keep
        // the banner hidden on the next launch.
        BillingPrefs.putInt(ctx, "donate_require", 0);
        main = launch(true);
        assertEquals(View.GONE, main.findViewById(R.id.versionLayout).getVisibility());
        assertEquals(View.GONE, menuPage(main, R.id.btnBuyPro).getVisibility());
        assertEquals(0, syncBanners(main));
    }

    @Test
    public void adsSkipTheFirstLaunchThenBannersLoadAndEveryFifthScreenShowsAnInterstitial() throws Exception {
        // shownAt collects the sync opening during which an interstitial closed. screen is a
        // one-element array so that the anonymous listener, which can only capture effectively
        // final variables, reads the loop's current value.
        final List<Integer> shownAt = new ArrayList<>();
        final int[] screen = {0};
        AdEventListener closes = new AdEventListener() {
            public void onAdShown() { }
            public void onAdClosed() { shownAt.add(screen[0]); }
            public void onAdOpened() { }
            public void onAdFailed() { }
        };
        // First launch: no banners in news or in Sync.
        MainActivity main = launch(false);
        assertEquals(0, newsBanners(main));
        assertEquals(0, syncBanners(main));

        main = launch(true);
        // The listener field is declared on BaseAdManager and set on the interstitial singleton
        // made by this launch. Setting it before any screen opens means every close is recorded.
        field(BaseAdManager.class, "listener").set(InterstitialAdManager.getInstance(), closes);
        assertTrue(newsBanners(main) > 0);
        for (screen[0] = 1; screen[0] <= 12; screen[0]++)
            assertEquals(1, syncBanners(main));
        // Closes happened during sync openings 7 and 12, five apart, and during none of the other
        // ten.
        assertEquals(Arrays.asList(7, 12), shownAt);
    }
}
