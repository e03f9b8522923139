package com.daldero.closet_outfit;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b_2;
import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.ads.InterstitialAdManager;
import app.billing.BillingManager;
import app.billing.ClosetStore;
import app.billing.Http;
import io.realm.Realm;
import newsserver.NewsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts as a fresh install. Robolectric gives every test new
 * data folders and preferences, but keeps the classes' static state, so the app's singletons are
 * dropped here. The app's news calls go to the news stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static NewsServer news;

    @BeforeClass
    public static void startNewsServer() throws Exception {
        // a class in another graphics mode runs in its own sandbox, with its own server
        if (news == null) {
            news = new NewsServer(0, new File("stubs/newsserver/news.json"));
            news.start();
        }
        System.setProperty(Http.BASE_URL_PROPERTY, news.getUrl());
    }

    @Before
    public void freshInstall() throws Exception {
        restart();
        // FileProvider keeps the folders of the first install it served
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Glide keeps the first test's application
        Glide.tearDown();
        // the billing stand-in keeps the purchases of the process: a fresh install has none
        Field purchases = b_2.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
        Field approve = b_2.class.getDeclaredField("approveNext");
        approve.setAccessible(true);
        approve.set(null, false);
    }

    /** Drops the app's singletons and the store's cache, as a new process of the same install starts without them. */
    protected static void restart() throws Exception {
        for (Class<?> c : new Class<?>[]{ClosetStore.class, BillingManager.class, InterstitialAdManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field realms = Realm.class.getDeclaredField("instances");
        realms.setAccessible(true);
        ((Map<?, ?>) realms.get(null)).clear();
    }

    /** Runs what the main looper has queued, e.g. Glide's deliveries and posted callbacks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list at the position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
