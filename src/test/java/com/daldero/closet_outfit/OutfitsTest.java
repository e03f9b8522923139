/*
 * Robolectric tests for the outfits tab of the main screen, each starting from the splash screen
 * through startMain. One test walks the season and occasion lists and their add, rename, move and
 * delete dialogs. Another picks clothes in ClothSelectionActivity, arranges them by drag and pinch
 * on the OutfitCreatedView canvas and saves, while a third checks the editor's delete confirmation
 * and its refusal to save an empty canvas. The last checks that adding beyond the free limit opens
 * the purchase screen until a purchase is made. Assertions compare on-screen state with
 * ClosetStore, whose seeded data gives four seasons and four outfits in Spring > Work.
 */
package com.daldero.closet_outfit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.billingclient.api.b_2;
import com.daldero.closet_outfit.activity.ClothSelectionActivity;
import com.daldero.closet_outfit.activity.CreateOutfitActivity;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.OutfitInfoActivity;
import com.daldero.closet_outfit.activity.PurchaseActivity;
import com.daldero.closet_outfit.activity.SplashActivity;
import com.daldero.closet_outfit.view.OutfitCreatedView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Anchor;
import app.model.Outfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutfitsTest extends AppTest {

    private MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idles after building main so its lists are populated before tests read them.
        idle();
        return main;
    }

    /** Fills the latest ClothTypeDialog and taps its action button. */
    private static void saveCategoryDialog(String name, String position) {
        // Text is set directly on the name and position fields; the position is the slot among the
        // roots or occasions, so "0" moves a season to the front.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.catED)).setText(name);
        ((EditText) d.findViewById(R.id.posED)).setText(position);
        // Idling after the save lets the lists rebind before the caller asserts.
        d.findViewById(R.id.actionBtn).performClick();
        idle();
    }

    @Test
    public void outfitsTabBrowsesBySeasonAndOccasionAndEditsItsCategories() {
        MainActivity main = startMain();
        // The root view of the add button serves as the container for text lookups by id.
        View tab = main.findViewById(R.id.addOutfitBtn).getRootView();
        RecyclerView seasons = main.findViewById(R.id.catRecycler);
        RecyclerView occasions = main.findViewById(R.id.subcatRecycler);
        RecyclerView outfits = main.findViewById(R.id.recyclerView);
        assertEquals("Spring > Work", text(tab, R.id.catValTV));
        assertEquals(4, outfits.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.msgTV).getVisibility());

        // another occasion of spring holds no outfit
        row(occasions, 2).performClick();
        idle();
        // Occasion row 2 is another Spring occasion with no outfits, so the list empties and the
        // message view shows.
        assertEquals(0, outfits.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.msgTV).getVisibility());

        // add a season from the add cell: it gets a first occasion "<name> 1" and is selected
        row(seasons, 0).findViewById(R.id.editBtn).performClick();
        // Row 0 of each list is the add cell; position 9 exceeds the four existing seasons and the
        // new one lands last, at index 4.
        saveCategoryDialog("Party", "9");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        List<Anchor> roots = ClosetStore.getInstance().getRootAnchors(ctx);
        assertEquals(5, roots.size());
        assertEquals("Party", roots.get(4).getName());
        assertEquals("Party 1", ClosetStore.getInstance().getAnchorsByParent(ctx, roots.get(4).getId()).get(0).getName());
        assertEquals("Party > Party 1", text(tab, R.id.catValTV));

        // rename and move it first through the selected row's edit button
        row(seasons, 5).findViewById(R.id.editBtn).performClick();
        // With the add cell at row 0, the five seasons fill rows 1 to 5, so row 5 is the new one;
        // its dialog opens filled with the current name.
        assertEquals("Party", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.catED)).getText().toString());
        // Position 0 moves it to the front of the roots, and the selection follows it.
        saveCategoryDialog("Gala", "0");
        roots = ClosetStore.getInstance().getRootAnchors(ctx);
        assertEquals("Gala", roots.get(0).getName());
        assertEquals("Gala > Party 1", text(tab, R.id.catValTV));

        // add an occasion, then delete it after the confirm
        row(occasions, 0).findViewById(R.id.editBtn).performClick();
        // Adding an occasion selects it; it sits after Party 1, at occasion row 2 counting the add
        // cell, which the delete below targets.
        saveCategoryDialog("Dinner", "2");
        assertEquals("Gala > Dinner", text(tab, R.id.catValTV));
        row(occasions, 2).findViewById(R.id.editBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Delete asks through a second dialog; after OK the selection falls back to Party 1, the
        // only occasion left.
        idle();
        assertEquals("Gala > Party 1", text(tab, R.id.catValTV));
        assertEquals(1, ClosetStore.getInstance().getAnchorsByParent(ctx, roots.get(0).getId()).size());

        // delete the season itself
        row(seasons, 1).findViewById(R.id.editBtn).performClick();
        // Gala now sits at season row 1; deleting it brings the roots back to four and the
        // selection back to Spring > Work with its four outfits.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(4, ClosetStore.getInstance().getRootAnchors(ctx).size());
        assertEquals("Spring > Work", text(tab, R.id.catValTV));
        assertEquals(4, outfits.getAdapter().getItemCount());
    }

    /**
     * Builds one MotionEvent with one pointer per coordinate pair, pointer ids 0, 1 and so on in
     * order, and dispatches it; callers fold the pointer index bits into POINTER_DOWN and
     * POINTER_UP actions themselves.
     */
    private static void touch(View view, int action, float[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the trailing arguments give no meta or button state,
        // precision 1 in x and y, and zero device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Picks clothes in ClothSelectionActivity: pairs of (category row, cloth row), then next. */
    private static Intent pickClothes(Intent intent, int... rows) {
        // rows is read in pairs, and an odd count runs past the end at rows[i + 1]; each pair taps
        // a category row, idles so the cloth list rebinds, then taps a cloth. Example: 0, 0, 0, 1,
        // 2, 0 picks cloths 0 and 1 of category 0 and cloth 0 of category 2.
        ClothSelectionActivity selection = Robolectric.buildActivity(ClothSelectionActivity.class, intent).setup().get();
        idle();
        for (int i = 0; i < rows.length; i += 2) {
            row((RecyclerView) selection.findViewById(R.id.catRecycler), rows[i]).performClick();
            idle();
            row((RecyclerView) selection.findViewById(R.id.recyclerView), rows[i + 1]).performClick();
        }
        selection.findViewById(R.id.nextBtn).performClick();
        assertTrue(selection.isFinishing());
        // The result intent carries the picks back; callers hand it on with RESULT_OK.
        return shadowOf(selection).getResultIntent();
    }

    /** From the outfits tab: the add button, the clothes picked, the editor that the result opens. */
    private static CreateOutfitActivity openEditor(MainActivity main, int... rows) {
        main.findViewById(R.id.addOutfitBtn).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClothSelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, pickClothes(pick.intent, rows));
        // Peeks rather than takes the editor request, so a test can still pop it and later answer
        // main with the editor's result.
        IntentForResult create = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(CreateOutfitActivity.class.getName(), create.intent.getComponent().getClassName());
        CreateOutfitActivity editor = Robolectric.buildActivity(CreateOutfitActivity.class, create.intent).setup().get();
        idle();
        return editor;
    }

    private static List<String> clothNames(Context ctx, List<Integer> ids) {
        List<String> names = new ArrayList<>();
        // Looks each id up through getOutfitInfo and keeps the list order, so the names compare
        // against an ordered expected list.
        for (int id : ids) names.add(ClosetStore.getInstance().getOutfitInfo(ctx, id).getName());
        return names;
    }

    @Test
    public void createsAnOutfitFromPickedClothesAndOpensItsInfo() {
        MainActivity main = startMain();
        Context ctx = RuntimeEnvironment.getApplication();
        RecyclerView outfits = main.findViewById(R.id.recyclerView);

        // two tops and the first shoes
        CreateOutfitActivity editor = openEditor(main, 0, 0, 0, 1, 2, 0);
        // The editor request is popped now and kept to return the editor's result to main at the
        // end.
        IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        OutfitCreatedView canvas = editor.findViewById(R.id.outfitCreatedView);
        assertEquals(3, canvas.getItemBounds().size());

        // drag the last placed cloth (selected and on top) by 40, 30
        Integer[] before = canvas.getItemBounds().get(2);
        // Bounds are x, y, width, height; the press lands in the centre of item 2, and a 40, 30
        // move must shift only x and y.
        float cx = before[0] + before[2] / 2f, cy = before[1] + before[3] / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{cx, cy});
        touch(canvas, MotionEvent.ACTION_MOVE, new float[]{cx + 40, cy + 30});
        touch(canvas, MotionEvent.ACTION_UP, new float[]{cx + 40, cy + 30});
        Integer[] moved = canvas.getItemBounds().get(2);
        assertArrayEquals(new Integer[]{before[0] + 40, before[1] + 30, before[2], before[3]}, moved);

        // pinch it wider
        cx += 40; cy += 30;
        // A second pointer joins 40 px apart, then both spread to 600 px apart in 60 px steps,
        // fifteen times the start; the check asks only for more than 1.5 times the size in both
        // axes, using integer division.
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{cx - 20, cy});
        touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{cx - 20, cy}, new float[]{cx + 20, cy});
        for (int d = 60; d <= 300; d += 60)
            touch(canvas, MotionEvent.ACTION_MOVE, new float[]{cx - d, cy}, new float[]{cx + d, cy});
        touch(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{cx - 300, cy}, new float[]{cx + 300, cy});
        touch(canvas, MotionEvent.ACTION_UP, new float[]{cx - 300, cy});
        Integer[] scaled = canvas.getItemBounds().get(2);
        assertTrue(scaled[2] > moved[2] * 3 / 2 && scaled[3] > moved[3] * 3 / 2);

        // add a bag, then delete it (the selected one) after the confirm
        editor.findViewById(R.id.addClothBtn).performClick();
        // Picking category row 3, cloth 0 adds a fourth item, which becomes the selected one, so
        // delete removes it and leaves the three bounds later compared with the saved positions.
        IntentForResult more = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(more.intent, Activity.RESULT_OK, pickClothes(more.intent, 3, 0));
        assertEquals(4, canvas.getItemBounds().size());
        editor.findViewById(R.id.delClothBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        List<Integer[]> bounds = canvas.getItemBounds();
        assertEquals(3, bounds.size());

        editor.findViewById(R.id.nextBtn).performClick();
        assertTrue(editor.isFinishing());
        // The four seeded outfits plus the new one.
        assertEquals(5, ClosetStore.getInstance().countOutfits(ctx));
        // Work is the first occasion of the first root, Spring; the new outfit is the last in that
        // category.
        Anchor work = ClosetStore.getInstance().getAnchorsByParent(ctx, ClosetStore.getInstance().getRootAnchors(ctx).get(0).getId()).get(0);
        List<Outfit> inWork = ClosetStore.getInstance().getOutfitsByCategory(ctx, work.getId());
        Outfit outfit = inWork.get(inWork.size() - 1);
        assertEquals(Arrays.asList("Sample Top 1", "Sample Top 2", "Sample Shoes 1"), clothNames(ctx, outfit.getItemIds()));
        // The three clothes are priced 10000 each in the seeded data, giving 30000.
        assertEquals(30000, outfit.getPrice(), 0.001);
        for (int i = 0; i < 3; i++) assertArrayEquals(bounds.get(i), outfit.getPositions().get(i));
        // No photo is attached at creation, so the image name is empty while the thumbnail holds
        // the rendered canvas at its exact size.
        assertEquals("", outfit.getImage());
        Bitmap png = BitmapFactory.decodeFile(AppUtils.resolveFilePath(ctx, outfit.getThumb()));
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(canvas.getHeight(), png.getHeight());

        // After saving, the editor opens the new outfit's info directly, while its result makes
        // main reload to five outfits.
        Intent info = shadowOf(editor).getNextStartedActivity();
        assertEquals(OutfitInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(outfit.getId(), info.getIntExtra("outfit_id", 0));
        shadowOf(main).receiveResult(create.intent, shadowOf(editor).getResultCode(), null);
        idle();
        assertEquals(5, outfits.getAdapter().getItemCount());
        OutfitInfoActivity preview = Robolectric.buildActivity(OutfitInfoActivity.class, info).setup().get();
        assertEquals("Spring > Work", text(preview.getWindow().getDecorView(), R.id.catTV));
    }

    @Test
    public void theEditorRemovesOnlyTheSelectedClothAfterTheConfirmAndRefusesAnEmptyOutfit() {
        MainActivity main = startMain();
        // With one cloth, cancel keeps it; a tap in the far corner leaves nothing selected, so OK
        // removes nothing; a press inside selects it and OK removes it.
        CreateOutfitActivity editor = openEditor(main, 0, 0);
        OutfitCreatedView canvas = editor.findViewById(R.id.outfitCreatedView);
        View delete = editor.findViewById(R.id.delClothBtn);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(1, canvas.getItemBounds().size());
        // a tap on empty space selects nothing, so nothing is removed
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{canvas.getWidth() - 1, canvas.getHeight() - 1});
        touch(canvas, MotionEvent.ACTION_UP, new float[]{canvas.getWidth() - 1, canvas.getHeight() - 1});
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(1, canvas.getItemBounds().size());
        Integer[] b = canvas.getItemBounds().get(0);
        // A down one pixel inside the item's corner selects it without any up event.
        touch(canvas, MotionEvent.ACTION_DOWN, new float[]{b[0] + 1, b[1] + 1});
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(0, canvas.getItemBounds().size());

        editor.findViewById(R.id.nextBtn).performClick();
        // Saving an empty canvas shows a toast and keeps the editor open, and the store keeps its
        // four outfits.
        assertEquals(editor.getString(R.string.have_no_items), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(4, ClosetStore.getInstance().countOutfits(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void withoutVipTheNinthOutfitOpensThePurchaseScreenUntilBought() {
        MainActivity main = startMain();
        Context ctx = RuntimeEnvironment.getApplication();
        View add = main.findViewById(R.id.addOutfitBtn);
        Outfit sample = ClosetStore.getInstance().getAllOutfits(ctx).get(0);
        // Three copies bring the seeded four outfits to seven, and add still opens the clothes
        // picker.
        for (int i = 0; i < 3; i++) ClosetStore.getInstance().addOutfit(ctx, sample);
        add.performClick();
        assertEquals(ClothSelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // An eighth outfit makes the ninth one need the purchase screen.
        ClosetStore.getInstance().addOutfit(ctx, sample);
        add.performClick();
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());

        // The purchase screen is built after this call and its buy-all button is tapped; after
        // that add opens the clothes picker again.
        b_2.approveNextPurchase();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        idle();
        purchase.findViewById(R.id.btnBuyAll).performClick();
        idle();
        add.performClick();
        assertEquals(ClothSelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
