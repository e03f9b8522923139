/*
 * Checks a first launch from start to finish: the splash screen must start MainActivity and fill
 * the ClosetStore with a sample closet, and the main screen must then list that closet's outfits.
 * The splash is started twice before anything is counted, so seeding twice would show up as
 * doubled totals in the fixed counts below.
 */
package com.daldero.closet_outfit;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.billing.ClosetStore;
import app.model.Anchor;
import app.model.Frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashSeedsTheSampleClosetOnceAndMainListsTheSampleOutfits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // a second start does not seed again
        Robolectric.buildActivity(SplashActivity.class).setup();

        ClosetStore store = ClosetStore.getInstance();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Expected sample closet: five top-level frames with sixteen subcategories between them,
        // fourteen outfit infos, and four season anchors with five children each.
        assertEquals(5, store.getRootFrames(ctx).size());
        int subcategories = 0;
        for (Frame top : store.getRootFrames(ctx))
            subcategories += store.getFramesByParent(ctx, top.getId()).size();
        assertEquals(16, subcategories);
        assertEquals(14, store.getOutfitInfos(ctx).size());
        assertEquals(4, store.getRootAnchors(ctx).size());
        for (Anchor season : store.getRootAnchors(ctx))
            assertEquals(5, store.getAnchorsByParent(ctx, season.getId()).size());
        // Taking get(0) twice relies on the store returning roots and children in a stable order,
        // with Spring first and Work first under it.
        Anchor spring = store.getRootAnchors(ctx).get(0);
        Anchor work = store.getAnchorsByParent(ctx, spring.getId()).get(0);
        assertEquals("Spring", spring.getName());
        assertEquals("Work", work.getName());
        assertEquals(4, store.getOutfitsByCategory(ctx, work.getId()).size());
        // The total of 4 equals the four Spring/Work outfits, which is the number the first page's
        // list must show below.
        assertEquals(4, store.countOutfits(ctx));

        // MainActivity is built from the splash's own intent, so it gets whatever that intent
        // carries; idle() runs queued work before any view is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Page 0 is the one whose RecyclerView is checked for the four Spring/Work outfits.
        assertEquals(0, pager.getCurrentItem());
        RecyclerView outfits = main.findViewById(R.id.recyclerView);
        assertEquals(4, outfits.getAdapter().getItemCount());
    }
}
