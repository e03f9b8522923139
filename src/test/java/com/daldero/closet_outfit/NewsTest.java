/*
 * Runs the app against a news stub server whose base URL comes from the shared news field. It
 * checks the news tab's row layouts, opening a news item in WebViewActivity and the one-time
 * script injection there, and the view count coming back after a refresh. It also covers the
 * NewsActivity "more" list, failure and recovery when the base URL points at a closed port, push
 * notifications, and topic subscription per locale. openNewsTab and newsLoaded set the shared main
 * and newsTab fields. pull and refresh drive the SwipeRefreshLayout, and waitFor polls
 * asynchronous results, running idle() before each check.
 */
package com.daldero.closet_outfit;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.NewsActivity;
import com.daldero.closet_outfit.activity.SplashActivity;
import com.daldero.closet_outfit.activity.WebViewActivity;
import com.daldero.closet_outfit.noti.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.billing.BillingPrefs;
import app.billing.Http;
import app.fragment.NewsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab, NewsActivity, WebViewActivity and push, against stubs/newsserver/news.json. */
@Config(qualifiers = "w360dp-h1600dp")
public class NewsTest extends AppTest {
    /**
     * Set by openNewsTab, or in the push test from the notification's intent.
     */
    private MainActivity main;
    /**
     * Root view of the NewsFragment, looked up again by newsLoaded each time the tab loads.
     */
    private View newsTab;

    @Test
    public void newsTabShowsCategoryRowsAndANewsOpensItsPageCountingTheView() throws Exception {
        openNewsTab();
        RecyclerView rows = newsTab.findViewById(R.id.recyclerView);
        // categories with news, in the server's order ("Shopping" has none); the first news of
        // "Trends" and "Wardrobe care" is hot
        assertEquals(3, rows.getAdapter().getItemCount());
        // Type 1 is the layout for a category whose first news is hot, and type 0 the plain one.
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(rows.getAdapter().getItemViewType(0),
                rows.getAdapter().getItemViewType(1), rows.getAdapter().getItemViewType(2)));
        View trends = row(rows, 0);
        assertEquals("Trends", text(trends, R.id.catLBTV));
        assertEquals("Spring colours to wear this season", text(trends, R.id.title));
        assertEquals("Statement sleeves in everyday outfits", text(trends, R.id.title3));
        // Formatting the same instant with the same pattern keeps the expected time right in any
        // default time zone.
        assertEquals(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(1740906900000L)), text(trends, R.id.time));
        int views = Integer.parseInt(text(trends, R.id.view));
        // Only a lower bound is checked, because earlier views may have raised the server's count.
        // The value read is kept to expect exactly one more view later.
        assertTrue(views >= 120 + 300);
        // The preview image arrives asynchronously, so it is polled instead of asserted once.
        waitFor(() -> ((ImageView) trends.findViewById(R.id.preview)).getDrawable() != null);
        assertEquals("Style tips", text(row(rows, 1), R.id.catLBTV));
        assertEquals("Matching colours without a colour wheel", text(row(rows, 1), R.id.title2));
        assertEquals("How to build a capsule wardrobe", text(row(rows, 1), R.id.title1));

        row(rows, 0).findViewById(R.id.newsBlock).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The link is the stub's base URL plus the news page path, passed in the "link" extra.
        assertEquals(news.getUrl() + "/page/1", open.getStringExtra("link"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(news.getUrl() + "/page/1", shadowOf(web).getLastLoadedUrl());

        // the script fetched at start is injected once, after a few resources of the page
        waitFor(() -> !BillingPrefs.scriptSource.isEmpty());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The test calls the WebViewClient callbacks itself because the shadow WebView loads no
        // page. getLastLoadedUrl then records the activity's own loadUrl calls.
        client.onPageStarted(web, open.getStringExtra("link"), null);
        // Six resource loads (images 0 to 5) are not yet enough to trigger injection.
        for (int i = 0; i < 6; i++) client.onLoadResource(web, news.getUrl() + "/image/" + i + ".png");
        assertEquals(news.getUrl() + "/page/1", shadowOf(web).getLastLoadedUrl());
        // The seventh resource load makes the client inject the style script through a javascript:
        // URL.
        client.onLoadResource(web, news.getUrl() + "/image/7.png");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function() { var s = document.createElement('style');"));
        web.loadUrl("about:blank");
        for (int i = 0; i < 30; i++) client.onLoadResource(web, news.getUrl() + "/image/" + i + ".png");
        // Thirty more resource loads after about:blank inject nothing, so injection happens once
        // per activity.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // the view reached the server: pulling to refresh shows the higher count
        waitFor(() -> {
            // The count reaches the server asynchronously, so each poll pulls to refresh again
            // until the first row shows views + 1.
            refresh();
            return text(row(rows, 0), R.id.view).equals(String.valueOf(views + 1));
        });

        // the row of five news recycled for "Wardrobe care" (two news) keeps none of its own
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
        // Waiting until the third preview has its image makes the later null check prove that
        // rebinding cleared it.
        waitFor(() -> ((ImageView) holder.itemView.findViewById(R.id.preview3)).getDrawable() != null);
        // Rebinding the position-0 holder with row 2's data mimics recycling a five-news row for a
        // two-news category.
        rows.getAdapter().bindViewHolder(holder, 2);
        idle();
        assertEquals("Keeping white sneakers white", text(holder.itemView, R.id.title1));
        for (int slot : new int[]{R.id.title2, R.id.time2, R.id.view2, R.id.title3, R.id.time3, R.id.view3})
            assertEquals("", text(holder.itemView, slot));
        assertNull(((ImageView) holder.itemView.findViewById(R.id.preview3)).getDrawable());
    }

    @Test
    public void moreListsTheHotNewsThenPairsTheSameOnEveryVisit() throws Exception {
        openNewsTab();
        RecyclerView rows = newsTab.findViewById(R.id.recyclerView);
        // btnMore of the Trends row opens NewsActivity for that category.
        row(rows, 0).findViewById(R.id.btnMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), more.getComponent().getClassName());
        // Two separate NewsActivity instances are built from the same intent, so both visits must
        // pair the news the same way.
        for (int visit = 0; visit < 2; visit++) {
            NewsActivity list = Robolectric.buildActivity(NewsActivity.class, more).setup().get();
            assertEquals("Trends", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
            RecyclerView pairs = list.findViewById(R.id.recyclerView);
            assertEquals(3, pairs.getAdapter().getItemCount());
            assertEquals("Spring colours to wear this season", text(row(pairs, 0), R.id.title1));
            assertEquals("Wide-leg trousers are back", text(row(pairs, 1), R.id.title1));
            assertEquals("The return of the denim jacket", text(row(pairs, 1), R.id.title2));
            assertEquals("Loafers for every occasion", text(row(pairs, 2), R.id.title2));
            row(pairs, 2).findViewById(R.id.newsBlock2).performClick();
            // The right block of pair 2 opens page 5.
            assertEquals(news.getUrl() + "/page/5", shadowOf(list).getNextStartedActivity().getStringExtra("link"));
        }
    }

    @Test
    public void withTheServerDownTheRowsGoAndTheErrorShowsUntilItIsBack() throws Exception {
        openNewsTab();
        RecyclerView rows = newsTab.findViewById(R.id.recyclerView);
        View error = newsTab.findViewById(R.id.tvError);
        assertEquals(View.GONE, error.getVisibility());
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so requests there are expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        try {
            // Redirects Http's base URL. The finally block restores the stub URL even if an
            // assertion fails, so the later refresh and other tests reach the stub again.
            System.setProperty(Http.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
            SwipeRefreshLayout swipe = pull();
            // a layout pass (a scroll, an image arriving) after the fetch, before its result is shown
            for (int i = 0; i < 600 && !BillingPrefs.productList.isEmpty(); i++) Thread.sleep(50);
            rows.requestLayout();
            // Measures and lays out at the list's current size, forcing the layout pass the
            // comment above describes.
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
            waitFor(() -> !swipe.isRefreshing());
            assertEquals(0, rows.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, error.getVisibility());
            // After the failure the list is empty, the error text shows and the loading bar is
            // hidden.
            assertEquals(View.GONE, newsTab.findViewById(R.id.loadingBar).getVisibility());
        } finally {
            System.setProperty(Http.BASE_URL_PROPERTY, news.getUrl());
        }
        refresh();
        // One refresh against the stub brings back the three rows and hides the error.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, error.getVisibility());

        // a news without a link closes the page at once
        Intent empty = new Intent(main, WebViewActivity.class).putExtra("id", 1).putExtra("link", "");
        // Building the page with an empty link leaves it finishing right after setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void aHotNewsPushOpensTheAppAtItsLinkOnTheNewsTab() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String link = news.getUrl() + "/page/10";
        // not hot, then without a link: nothing; then a hot news (handled in this order)
        push("hot", "0", "link", link);
        push("hot", "1", "link", "");
        push("hot", "1", "link", link, "title", "Storing winter clothes", "body", "Wash before storing",
                "image", news.getUrl() + "/image/10.png");
        // The notification appears asynchronously, so it is polled before being read.
        waitFor(() -> shadowOf(manager).size() > 0);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Storing winter clothes", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Wash before storing", shadowOf(shown.get(0)).getContentText().toString());
        assertNotNull(shadowOf(shown.get(0)).getBigPicture());

        // The saved intent of the notification's PendingIntent is what a tap would launch.
        Intent splashIntent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // MainActivity is built from the intent the splash forwarded, so the push data reaches it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(link, open.getStringExtra("link"));
        // Page 3 of the pager is the news tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Needs main set above; it finds the NewsFragment and waits for its first load.
        newsLoaded();
        // Under the default locale the app subscribes to "NewsEN"; the Vietnamese test below
        // expects "News".
        assertEquals(Collections.singleton("NewsEN"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    @Test
    @Config(qualifiers = "vi-rVN")
    public void aVietnameseAppSubscribesToTheNewsTopic() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        assertEquals(Collections.singleton("News"), FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    private void openNewsTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        newsLoaded();
    }

    private void newsLoaded() throws Exception {
        idle();
        // Takes the view of the NewsFragment found among the activity's fragments, keeping the
        // last one if there are several.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof NewsFragment) newsTab = f.getView();
        // The loading bar going to GONE is taken as the sign that the news fetch has finished.
        waitFor(() -> newsTab.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
    }

    // a pull on the list: the layout shows the spinner and calls its listener
    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout swipe = newsTab.findViewById(R.id.swiperefresh);
        // setRefreshing(true) alone does not notify the listener, so the private mListener is read
        // by reflection and called to reproduce a user's pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private void refresh() throws Exception {
        SwipeRefreshLayout swipe = pull();
        // The spinner stops once the fragment has handled the refresh result.
        waitFor(() -> !swipe.isRefreshing());
    }

    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // Creates the messaging service and delivers the MESSAGING_EVENT intent through
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Lets waitFor checks throw checked exceptions, such as those from refresh.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Up to 600 polls 50 ms apart, about 30 s; each runs idle() first so posted work can
        // complete.
        for (int i = 0; i < 600; i++) {
            idle();
            if (check.ok()) return;
            Thread.sleep(50);
        }
        // Checks once more after the last poll, failing with "timed out" only if the condition is
        // still false.
        assertTrue("timed out", check.ok());
    }
}
