/*
 * Checks the calendar tab. Outfits picked on the selection screen are appended to the selected
 * day, removed one entry at a time after a confirm, and read back per day after a restart. Helpers
 * open the tab, tap a day cell through the month view's accessibility bounds, run the selection
 * screen for a result and feed it back to Main, and assert the date label, row count and empty
 * message together. The fixed screen qualifiers give the month view a known size for the taps.
 */
package com.daldero.closet_outfit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.OutfitSelectionActivity;
import com.daldero.closet_outfit.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.billing.ClosetStore;
import app.fragment.OutfitCalendarFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The calendar tab keeps outfits per day. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest extends AppTest {

    /**
     * Returns null when no OutfitCalendarFragment is attached after the switch to page 2.
     */
    private static View calendarTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof OutfitCalendarFragment) return fragment.getView();
        return null;
    }

    /** Taps the day of the shown month, at the cell the month view reports for it. */
    private static void tapDay(View tab, int day) {
        // Two levels below the calendar view sits the scrolling row of months. The month whose
        // left edge equals the row's scrollX is the one in view; if none matches, month stays null
        // and the lookup below throws.
        ViewGroup months = (ViewGroup) ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.calendarView)).getChildAt(0)).getChildAt(0);
        View month = null;
        for (int i = 0; i < months.getChildCount(); i++)
            if (months.getChildAt(i).getLeft() == months.getScrollX()) month = months.getChildAt(i);
        Rect cell = new Rect();
        // The month's accessibility provider is asked for the virtual node numbered by the day,
        // and that node's bounds give the cell. The tap lands on the cell's centre as a down and
        // an up 50 ms apart.
        month.getAccessibilityNodeProvider().createAccessibilityNodeInfo(day).getBoundsInParent(cell);
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0));
        idle();
    }

    /** The add button, then the given rows of the selection screen (Spring > Work), then next. */
    private static void addOutfits(MainActivity main, View tab, int... rows) {
        tab.findViewById(R.id.addBtn).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity selection = Robolectric.buildActivity(OutfitSelectionActivity.class, started.intent).setup().get();
        idle();
        RecyclerView outfits = selection.findViewById(R.id.recyclerView);
        // Rows are child indexes of the laid-out list, so they must be visible without scrolling.
        for (int row : rows) outfits.getChildAt(row).performClick();
        selection.findViewById(R.id.nextBtn).performClick();
        // The framework does not run this round trip here, so the selection screen's code and data
        // are handed to Main by hand with the same intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        idle();
    }

    private static void assertDay(View tab, String date, int outfits) {
        assertEquals(date, ((TextView) tab.findViewById(R.id.dateTV)).getText().toString());
        assertEquals(outfits, ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The empty message is VISIBLE only when the day has 0 outfits, and GONE for any other
        // count.
        assertEquals(outfits == 0 ? View.VISIBLE : View.GONE, tab.findViewById(R.id.msgTV).getVisibility());
    }

    @Test
    public void outfitsAreAddedToAPickedDayRemovedOneAtATimeAndReadBackAfterARestart() throws Exception {
        // the framework's clock (the calendar's today) set to the real one, which the app's own code reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent start = shadowOf(splash).getNextStartedActivityForResult().intent;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        View tab = calendarTab(main);
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("dd/MM/yyyy").format(now.getTime());
        // The store's key for a day is the dd/MM/yyyy label with its slashes removed: eight
        // digits.
        String todayKey = today.replace("/", "");
        // Day 1, or day 2 when today is the 1st, so the other day always differs from today and
        // stays in the shown month.
        int otherDay = now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        // Builds the other day's label from today's; for example, otherDay 1 gives 01 followed by
        // today's /MM/yyyy.
        String other = String.format("%02d", otherDay) + today.substring(2);
        assertDay(tab, today, 0);

        // two outfits, then the first again: appended to today's list
        addOutfits(main, tab, 0, 2);
        assertDay(tab, today, 2);
        addOutfits(main, tab, 0);
        assertDay(tab, today, 3);
        List<Integer> ids = ClosetStore.getInstance().getClothesGroup(RuntimeEnvironment.getApplication(), todayKey).getItemIds();
        // Duplicates are kept: the third stored entry repeats the first id.
        assertEquals(ids.get(0), ids.get(2));

        // another day starts empty and gets its own list
        tapDay(tab, otherDay);
        assertDay(tab, other, 0);
        addOutfits(main, tab, 1);
        assertDay(tab, other, 1);

        // back on today, removing the first row after the confirm drops one of its two entries
        tapDay(tab, now.get(Calendar.DAY_OF_MONTH));
        assertDay(tab, today, 3);
        ((RecyclerView) tab.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.removeBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertDay(tab, today, 2);
        // The stored list ends as the first and second ids. Of the two equal entries, the one at
        // index 2 is removed.
        assertEquals(Arrays.asList(ids.get(0), ids.get(1)),
                ClosetStore.getInstance().getClothesGroup(RuntimeEnvironment.getApplication(), todayKey).getItemIds());

        // a restart reads both days back from the store file
        restart();
        View again = calendarTab(Robolectric.buildActivity(MainActivity.class, start).setup().get());
        assertDay(again, today, 2);
        tapDay(again, otherDay);
        assertDay(again, other, 1);
    }
}
