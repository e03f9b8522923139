/*
 * Robolectric tests that drive the outfit info screen end to end. openFirstOutfit starts the
 * splash screen, follows it into the main screen, taps the first outfit and builds
 * OutfitInfoActivity from the captured intent. It leaves the main activity, that request and the
 * outfit id in fields that outfit() and the tests read afterwards. The main test takes page 1's
 * photo through removal, a gallery pick, a camera replacement and sharing, then changes the
 * category, re-saves the composite in CreateOutfitActivity and deletes the outfit, checking the
 * store and the picture files after each step. The second test checks that a gallery result
 * delivered just before the screen is destroyed leaves the stored photo untouched.
 */
package com.daldero.closet_outfit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldero.closet_outfit.activity.CreateOutfitActivity;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.OutfitInfoActivity;
import com.daldero.closet_outfit.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Outfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outfit's info screen, opened from the outfits tab. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutfitInfoTest extends AppTest {
    /**
     * Application context used for every store and file lookup, so checks do not depend on the
     * lifetime of any one activity built in a test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Id of the outfit opened by openFirstOutfit, read from the intent's "outfit_id" extra; it
     * stays 0 until that method has run.
     */
    private int id;
    private MainActivity main;
    /**
     * The request that opened the info screen; the last steps reuse its intent to reopen the
     * deleted outfit and to deliver the delete result to main.
     */
    private IntentForResult open;

    /**
     * Reads the outfit again from the store on each call, so assertions see what the screen has
     * written; it returns null once the record is deleted, as the delete step asserts.
     */
    private Outfit outfit() {
        return ClosetStore.getInstance().getOutfit(ctx, id);
    }

    /** Idles the main looper until Glide's background work has stored a new photo name. */
    private void waitForPhotoOtherThan(String old) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and stops as soon as the
        // stored image name differs from old; the final idle flushes work posted after the change.
        // If the name never changes the loop just ends and the caller's next check sees the old
        // name.
        for (int i = 0; i < 100 && outfit().getImage().equals(old); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * Writes a bitmap of the given size, filled with a single colour, as a PNG; PNG is lossless
     * and ignores the quality value, so the decoded width and height match the requested ones
     * exactly.
     */
    private static void writePng(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Taps OK on the most recently shown dialog, which the remove and delete buttons open before
     * they act.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
    }

    /** Launcher start, then the info of the first outfit of the outfits tab. */
    private ActivityController<OutfitInfoActivity> openFirstOutfit() throws Exception {
        // The splash screen starts the main screen for a result, so the captured intent is reused
        // to build MainActivity with the same extras.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping the first outfit row starts the info screen for a result; the captured request
        // is kept so later steps can answer it.
        open = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<OutfitInfoActivity> info = Robolectric.buildActivity(OutfitInfoActivity.class, open.intent).setup();
        // Ten rounds of idle plus 50 ms sleeps give image loading time to finish before the test
        // reads the pages.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        // Falls back to 0 if the extra is absent.
        id = open.intent.getIntExtra("outfit_id", 0);
        return info;
    }

    /** Picks a 1600 x 1200 picture from the gallery for page 1, through its add or edit button. */
    private void pickPhoto(OutfitInfoActivity info, View button) throws Exception {
        // The button opens a source choice dialog; its gallery option starts an activity for a
        // result, answered here with an "image" extra that holds the path of a freshly written
        // 1600 x 1200 PNG.
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        // The file is rewritten on each call, so each test gets a fresh picture in the cache
        // directory.
        File picked = new File(ctx.getCacheDir(), "picked.png");
        writePng(picked, 1600, 1200);
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("image", picked.getAbsolutePath()));
    }

    @Test
    public void infoShowsTheOutfitAndKeepsItsPhotoCategoryCompositeShareAndDelete() throws Exception {
        // Relies on the seeded data: the first outfit lies in Spring > Work, its first cloth is a
        // Top > Sweaters with no brand priced 10000, and it has both a photo and a thumbnail.
        OutfitInfoActivity info = openFirstOutfit().get();
        RecyclerView outfits = main.findViewById(R.id.recyclerView);
        Outfit seeded = outfit();
        String thumb = seeded.getThumb();

        // the category path, the total price, the clothes with their category, brand and price
        assertEquals("Spring > Work", ((TextView) info.findViewById(R.id.catTV)).getText().toString());
        // The price is expected with two decimals and a trailing " $", for example 10000 shows as
        // "10000.00 $".
        assertEquals(String.format("%.2f", seeded.getPrice()) + " $", ((TextView) info.findViewById(R.id.priceTV)).getText().toString());
        RecyclerView clothes = info.findViewById(R.id.recyclerView);
        assertEquals(seeded.getItemIds().size(), clothes.getAdapter().getItemCount());
        View row = clothes.getChildAt(0);
        assertEquals("Top > Sweaters", ((TextView) row.findViewById(R.id.catTV)).getText().toString());
        assertEquals("No brand", ((TextView) row.findViewById(R.id.brandTV)).getText().toString());
        assertEquals("10000.00 $", ((TextView) row.findViewById(R.id.priceTV)).getText().toString());
        ViewPager pager = info.findViewById(R.id.pager);
        // Page 0 shows the composite thumbnail and page 1 the outfit's own photo together with its
        // add, edit and remove buttons.
        View page0 = pager.getChildAt(0), page1 = pager.getChildAt(1);
        assertNotNull(((ImageView) page0.findViewById(R.id.outfitImg)).getDrawable());

        // page 1: remove the seeded photo after the confirm; sharing that page then sends nothing
        String seededPhoto = seeded.getImage();
        page1.findViewById(R.id.removeBtn).performClick();
        confirm();
        // After removal the store holds an empty image name and the file itself is deleted, so
        // page 1 falls back to its add layout.
        assertEquals("", outfit().getImage());
        assertFalse(new File(seededPhoto).exists());
        assertEquals(View.VISIBLE, page1.findViewById(R.id.addLayout).getVisibility());
        pager.setCurrentItem(1);
        idle();
        // The toolbar is reached as the delete button's parent; page 1 also has an editBtn id, so
        // searching from the toolbar avoids picking the page's button.
        View toolbar = (View) info.findViewById(R.id.deleteBtn).getParent();
        toolbar.findViewById(R.id.shareBtn).performClick();
        // With no photo on the shown page, share starts nothing, so no started request is queued.
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // add a photo from the gallery: stored with the outfit, at most 800 px
        pickPhoto(info, page1.findViewById(R.id.addBtn));
        waitForPhotoOtherThan("");
        String galleryPhoto = outfit().getImage();
        // A 1600 px wide input stored as 800 px wide shows the picture is scaled down to at most
        // 800 px; width is checked because it is the longer side here.
        assertEquals(800, BitmapFactory.decodeFile(galleryPhoto).getWidth());
        assertEquals(View.VISIBLE, page1.findViewById(R.id.editBtn).getVisibility());

        // replace it with a camera photo: the old file goes
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a fake camera for ACTION_IMAGE_CAPTURE so the package manager resolves the
        // intent and the camera option can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(capture, camera);
        page1.findViewById(R.id.editBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        // The capture request must carry an EXTRA_OUTPUT target; the test writes a 300 x 400
        // picture to the temp file that target names, then answers with a null data intent, as a
        // camera writing to EXTRA_OUTPUT does.
        assertNotNull(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writePng(AppUtils.resolvePictureFile(ctx, "image_temp.png"), 300, 400);
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitForPhotoOtherThan(galleryPhoto);
        assertFalse(new File(galleryPhoto).exists());
        // 300 px stays 300 because it is under the 800 px limit, and the previous gallery file is
        // deleted on replacement.
        assertEquals(300, BitmapFactory.decodeFile(outfit().getImage()).getWidth());

        // share sends the shown page's image (page 1: the camera photo)
        toolbar.findViewById(R.id.shareBtn).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does; the last
        // path segment of its EXTRA_STREAM uri is resolved back to a local file to decode.
        Intent send = shadowOf(info).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeFile(AppUtils.resolveFilePath(ctx, stream.getLastPathSegment()));
        assertEquals(300, shared.getWidth());
        assertEquals(400, shared.getHeight());

        // change the category through the picker: Summer > Party
        info.findViewById(R.id.catTV).performClick();
        // Idle runs before and between taps so the picker's rows exist; season row 1 and then its
        // occasion row 2 give Summer > Party.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        idle();
        ((RecyclerView) picker.findViewById(R.id.catRecycler)).getChildAt(1).performClick();
        idle();
        ((RecyclerView) picker.findViewById(R.id.subcatRecycler)).getChildAt(2).performClick();
        picker.findViewById(R.id.nextBtn).performClick();
        assertEquals("Summer > Party", ((TextView) info.findViewById(R.id.catTV)).getText().toString());
        // The stored category id must point at the Party anchor, not only the shown label.
        assertEquals("Party", ClosetStore.getInstance().getAnchor(ctx, outfit().getCategoryId()).getName());

        // edit: the canvas opens with the stored positions, saving replaces the composite
        toolbar.findViewById(R.id.editBtn).performClick();
        // The toolbar edit opens CreateOutfitActivity for a result; saving there without moves
        // keeps every position but writes a new thumbnail file and deletes the old one.
        IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        CreateOutfitActivity create = Robolectric.buildActivity(CreateOutfitActivity.class, edit.intent).setup().get();
        idle();
        create.findViewById(R.id.nextBtn).performClick();
        Outfit edited = outfit();
        assertNotEquals(thumb, edited.getThumb());
        assertTrue(new File(edited.getThumb()).exists());
        assertFalse(new File(thumb).exists());
        assertEquals(seeded.getPositions().size(), edited.getPositions().size());
        for (int i = 0; i < seeded.getPositions().size(); i++)
            assertArrayEquals(seeded.getPositions().get(i), edited.getPositions().get(i));
        // Forwards the editor's result to the info screen so page 0 holds the new composite before
        // it is shared.
        shadowOf(info).receiveResult(edit.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        // on page 0 share sends the new composite
        pager.setCurrentItem(0);
        idle();
        toolbar.findViewById(R.id.shareBtn).performClick();
        send = shadowOf(info).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        shared = BitmapFactory.decodeFile(AppUtils.resolveFilePath(ctx, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment()));
        // Comparing widths ties the shared file to the new thumbnail rather than the old one.
        assertEquals(BitmapFactory.decodeFile(edited.getThumb()).getWidth(), shared.getWidth());

        // delete after the confirm: both files and the record go, the other pictures stay
        File[] before = AppUtils.resolvePictureFile(ctx, "x").getParentFile().listFiles();
        toolbar.findViewById(R.id.deleteBtn).performClick();
        confirm();
        assertNull(outfit());
        assertFalse(new File(edited.getThumb()).exists());
        assertFalse(new File(edited.getImage()).exists());
        assertEquals(before.length - 2, AppUtils.resolvePictureFile(ctx, "x").getParentFile().listFiles().length);
        // Deleting finishes the screen with RESULT_OK; passing that result to main drops the list
        // from four outfits to three.
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // opened again from a list not yet reloaded (the calendar's): its info and its editor close
        assertTrue(Robolectric.buildActivity(OutfitInfoActivity.class, open.intent).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CreateOutfitActivity.class, edit.intent).setup().get().isFinishing());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(3, outfits.getAdapter().getItemCount());
    }

    @Test
    public void aPhotoThatArrivesAfterTheScreenIsLeftIsNotStored() throws Exception {
        // The gallery result is delivered, then the screen is paused, stopped and destroyed before
        // the picture can be stored; after about a second of idling the old name and file must
        // remain.
        ActivityController<OutfitInfoActivity> info = openFirstOutfit();
        String photo = outfit().getImage();
        pickPhoto(info.get(), ((ViewPager) info.get().findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.editBtn));
        info.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(photo, outfit().getImage());
        assertTrue(new File(photo).exists());
    }
}
