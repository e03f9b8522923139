/*
 * Drives the app under Robolectric from the splash screen into the clothes tab. It checks the
 * category header, the clothes list and its empty message, and adding, renaming, reordering and
 * deleting categories through their dialogs. It also fills the add-cloth form through its brand,
 * colour and category pickers. Every test first calls openClothesTab, which sets the shared main
 * and tab fields that the helpers read from. Assertions check both what the views show and what
 * the ClosetStore singleton holds, so the expected counts depend on the app's sample data.
 */
package com.daldero.closet_outfit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldero.closet_outfit.activity.AddClothInfoActivity;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.closet.adapter.TabPagerAdapter;
import app.model.Frame;
import app.model.OutfitInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clothes tab, clothing categories, and the brand, colour and category pickers. */
public class ClothesTest extends AppTest {
    /**
     * Null until openClothesTab runs, so header, row and the tests' lookups must come after it.
     */
    MainActivity main;
    View tab;
    /**
     * Application context, used for ClosetStore queries and for resolving the expected resource
     * strings.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    /** Launcher start, then the clothes tab (page 1). */
    void openClothesTab() {
        // setup() takes the splash through create, start and resume. The MainActivity it starts is
        // only recorded by Robolectric, so its intent is read back and MainActivity is built from
        // it by hand.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Lets the tab selection reach the ViewPager before its current page is checked.
        idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Root view of the page-1 fragment as the adapter returns it; every later findViewById in
        // the tests searches inside it.
        tab = ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    /**
     * The header has the form "Category > Subcategory", for example "Top > Sweaters" right after
     * start.
     */
    String header() {
        return ((TextView) tab.findViewById(R.id.catValTV)).getText().toString();
    }

    /**
     * Row 0 of both category lists holds the add entry, whose edit button opens a blank dialog, so
     * row n is the n-th category counted from 1; Socks, the sixth root, is row 6.
     */
    View row(int recyclerId, int position) {
        RecyclerView rv = tab.findViewById(recyclerId);
        // RecyclerView only binds holders for laid-out positions, and
        // findViewHolderForAdapterPosition returns null for the rest. Without the scroll and idle
        // the itemView access would fail for off-screen rows.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Flattens frames to their names so a whole list can be compared as one string such as "[Socks
     * 1, Ankle]".
     */
    List<String> names(List<Frame> frames) {
        List<String> names = new ArrayList<>();
        for (Frame f : frames) names.add(f.getName());
        return names;
    }

    /** Types into the shown CatClothDialog and taps its action button; returns the dialog. */
    Dialog saveCategory(String name, String position) {
        // Takes whichever dialog the caller's last click opened, so the caller must have opened a
        // CatClothDialog just before.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.catED)).setText(name);
        ((EditText) d.findViewById(R.id.posED)).setText(position);
        d.findViewById(R.id.actionBtn).performClick();
        idle();
        // The dialog is returned so a caller can check it is still showing after a refused save.
        return d;
    }

    @Test
    public void clothesTabShowsTopSweatersAndAnEmptySubcategory() {
        openClothesTab();
        assertEquals("Top > Sweaters", header());
        RecyclerView clothes = tab.findViewById(R.id.recyclerView);
        // The sample data has four clothes under Top > Sweaters, so the empty message stays
        // hidden.
        assertEquals(4, clothes.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.msgTV).getVisibility());
        clothes.scrollToPosition(0);
        idle();
        assertEquals("Sample Top 1", ((TextView) clothes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nameTV)).getText().toString());

        row(R.id.subcatRecycler, 2).performClick(); // Shirts
        idle();
        assertEquals("Top > Shirts", header());
        // Selecting a subcategory filters the list by it; Shirts has no clothes, so the count is
        // zero and msgTV becomes visible.
        assertEquals(0, clothes.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.msgTV).getVisibility());

        row(R.id.catRecycler, 2).performClick(); // Bottom
        idle();
        // Picking another category also selects one of its subcategories, so the header and the
        // list change without a subcategory click.
        assertEquals("Bottom > Shorts", header());
        assertEquals(2, clothes.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.msgTV).getVisibility());
    }

    @Test
    public void categoriesAreAddedRenamedReorderedAndDeleted() {
        openClothesTab();
        ClosetStore store = ClosetStore.getInstance();

        // a new top category gets its first child and becomes selected
        row(R.id.catRecycler, 0).findViewById(R.id.editBtn).performClick();
        // The position field reads as 1-based. With five sample roots, "6" puts Socks last, at
        // index 5. Ankle saved with "2" lands at index 1, and the edit dialog later shows "2"
        // again.
        saveCategory("Socks", "6");
        List<Frame> tops = store.getRootFrames(ctx);
        assertEquals(6, tops.size());
        Frame socks = tops.get(5);
        assertEquals("Socks", socks.getName());
        // A new category is created with one child named after it plus " 1", and that child is
        // selected.
        assertEquals("[Socks 1]", names(store.getFramesByParent(ctx, socks.getId())).toString());
        assertEquals("Socks > Socks 1", header());
        // the only subcategory of a category cannot be deleted
        row(R.id.subcatRecycler, 1).findViewById(R.id.editBtn).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).getVisibility());
        // Closes without saving, so the next getLatestDialog returns the dialog opened next.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();

        // a subcategory under the selected category
        row(R.id.subcatRecycler, 0).findViewById(R.id.editBtn).performClick();
        saveCategory("Ankle", "2");
        assertEquals("[Socks 1, Ankle]", names(store.getFramesByParent(ctx, socks.getId())).toString());
        assertEquals("Socks > Ankle", header());

        // rename and move it first through the edit button of the selected subcategory
        row(R.id.subcatRecycler, 2).findViewById(R.id.editBtn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog is prefilled from the stored subcategory; its position "2" matches index
        // 1 in the list above.
        assertEquals("Ankle", ((EditText) edit.findViewById(R.id.catED)).getText().toString());
        assertEquals("2", ((EditText) edit.findViewById(R.id.posED)).getText().toString());
        // Position "0" moves Ankle ahead of Socks 1.
        saveCategory("Ankle socks", "0");
        assertEquals("[Ankle socks, Socks 1]", names(store.getFramesByParent(ctx, socks.getId())).toString());
        assertEquals("Socks > Ankle socks", header());

        // deleting the selected top category takes its children and selects the first one
        row(R.id.catRecycler, 6).findViewById(R.id.editBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteBtn).performClick();
        // The delete button opens a confirmation dialog, now the latest one; its OK button
        // performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(5, store.getRootFrames(ctx).size());
        // The children of the deleted root are gone too, found by the old id kept in socks.
        assertEquals(0, store.getFramesByParent(ctx, socks.getId()).size());
        assertEquals("Top > Sweaters", header());

        // an empty name is refused with its toast and the dialog stays
        row(R.id.catRecycler, 0).findViewById(R.id.editBtn).performClick();
        // A name of only spaces counts as empty.
        Dialog add = saveCategory("  ", "");
        assertEquals(ctx.getString(R.string.catcloth_name_require), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // Still five roots, so nothing was stored for the refused name.
        assertEquals(5, store.getRootFrames(ctx).size());
    }

    /** Hands the started activity's result back the way Android does; returns what comes next. */
    Intent answer(android.app.Activity activity, String image) {
        // Pops the pending startActivityForResult request and delivers RESULT_OK with an "image"
        // extra to its onActivityResult. The activity that the result handler then started is
        // returned, or null if it started none.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().putExtra("image", image));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    View listRow(Dialog d, int position) {
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowName(View row) {
        return ((TextView) row.findViewById(R.id.nameTV)).getText().toString();
    }

    @Test
    public void newClothGetsBrandColourAndCategoryFromThePickers() throws Exception {
        openClothesTab();
        ClosetStore store = ClosetStore.getInstance();
        // the gallery, crop and erase steps hand on the edited image_temp.png
        java.io.File temp = AppUtils.resolvePictureFile(ctx, "image_temp.png");
        // Gives the flow a real image by copying the first stored outfit's picture. Files.copy
        // without REPLACE_EXISTING throws if image_temp.png already exists.
        java.nio.file.Files.copy(AppUtils.resolvePictureFile(ctx, store.getOutfitInfos(ctx).get(0).getImage()).toPath(), temp.toPath());
        tab.findViewById(R.id.addClothBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        answer(main, temp.getPath());
        answer(main, temp.getPath());
        // Only the third answer starts the info form; the first two only lead to the next editing
        // step.
        Intent form = answer(main, temp.getPath());
        AddClothInfoActivity info = Robolectric.buildActivity(AddClothInfoActivity.class, form).setup().get();
        idle();
        TextView brandName = info.findViewById(R.id.brandNameTV);
        assertEquals(ctx.getString(R.string.normal_brand), brandName.getText().toString());

        // first open stores the default brands; the normal brand is offered after them
        info.findViewById(R.id.brandBtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Opening the picker stored the 16 default brands.
        assertEquals(16, store.getCategories(ctx).size());
        RecyclerView brands = picker.findViewById(R.id.recyclerView);
        // 17 rows: the 16 stored brands, then the normal brand at position 16, whose edit button
        // is hidden so it cannot be edited.
        assertEquals(17, brands.getAdapter().getItemCount());
        assertEquals(ctx.getString(R.string.normal_brand), rowName(listRow(picker, 16)));
        assertEquals(View.GONE, listRow(picker, 16).findViewById(R.id.editBtn).getVisibility());

        // add a brand: an empty name is refused, then it is stored and listed
        picker.findViewById(R.id.addBtn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Tapping save with the name field still empty.
        edit.findViewById(R.id.actionBtn).performClick();
        assertEquals(ctx.getString(R.string.brand_name_require), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.nameED)).setText("Zara");
        edit.findViewById(R.id.actionBtn).performClick();
        idle();
        assertEquals(17, store.getCategories(ctx).size());
        assertEquals(18, brands.getAdapter().getItemCount());
        // The new brand is listed after the stored ones, so it takes position 16 and pushes the
        // normal brand to 17.
        assertEquals("Zara", rowName(listRow(picker, 16)));

        // rename it from its row, then pick it
        listRow(picker, 16).findViewById(R.id.editBtn).performClick();
        edit = ShadowDialog.getLatestDialog();
        assertEquals("Zara", ((EditText) edit.findViewById(R.id.nameED)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameED)).setText("Zara Home");
        edit.findViewById(R.id.actionBtn).performClick();
        idle();
        // Renaming updates the same stored entry, index 16, rather than adding another.
        assertEquals("Zara Home", store.getCategories(ctx).get(16).getName());
        assertEquals("Zara Home", rowName(listRow(picker, 16)));
        listRow(picker, 16).performClick();
        // Picking a row closes the picker and writes the brand name into the form.
        assertTrue(!picker.isShowing());
        assertEquals("Zara Home", brandName.getText().toString());
        // a second open stores no defaults again
        info.findViewById(R.id.brandBtn).performClick();
        assertEquals(17, store.getCategories(ctx).size());
        assertEquals(18, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        // colour: the swatch of red
        info.findViewById(R.id.colorView).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        idle();
        android.widget.GridView grid = colours.findViewById(R.id.gridView);
        // getChildAt counts only laid-out children, so adapter position 13 is shifted by the first
        // visible position. The later "#FF0000" check shows which swatch that is.
        grid.getChildAt(13 - grid.getFirstVisiblePosition()).performClick();
        assertTrue(!colours.isShowing());

        // category: Bottom > Trousers
        info.findViewById(R.id.catTV).performClick();
        Dialog cats = ShadowDialog.getLatestDialog();
        idle();
        ((RecyclerView) cats.findViewById(R.id.catRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ((RecyclerView) cats.findViewById(R.id.subcatRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen subcategory is applied only when nextBtn is pressed; the label then reads
        // "Bottom > Trousers".
        cats.findViewById(R.id.nextBtn).performClick();
        assertEquals("Bottom > Trousers", ((TextView) info.findViewById(R.id.catTV)).getText().toString());

        ((EditText) info.findViewById(R.id.nameED)).setText("Red skirt");
        info.findViewById(R.id.addBtn).performClick();
        // Index 14 is where the newly saved cloth lands in the store's outfit list.
        OutfitInfo cloth = store.getOutfitInfos(ctx).get(14);
        assertEquals("Red skirt", cloth.getName());
        assertEquals("#FF0000", cloth.getColor());
        // The brand id expected for Zara Home, the 17th stored brand.
        assertEquals(17, cloth.getBrandId());
        assertEquals("Trousers", store.getFrame(ctx, cloth.getCategoryId()).getName());
    }
}
