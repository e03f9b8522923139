/*
 * Runs the add-cloth flow end to end and exercises the cloth info screen, with real pixels from
 * native graphics. A test photo is written as a PNG and served to the gallery by a content
 * provider registered under the media store authority. It then passes through crop, background
 * erase and the info form; follow builds each screen from the intent its caller started, and
 * deliver hands back its result once it finishes. Checks read the store and decode the saved file
 * for size, transparency and colours. openClothesTab must run first in each test, because it sets
 * main, tab and store.
 */
package com.daldero.closet_outfit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldero.closet_outfit.activity.AddClothInfoActivity;
import com.daldero.closet_outfit.activity.ClothCropActivity;
import com.daldero.closet_outfit.activity.ClothEraserBGActivity;
import com.daldero.closet_outfit.activity.ClothInfoActivity;
import com.daldero.closet_outfit.activity.GalleryActivity;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.SplashActivity;
import com.daldero.closet_outfit.view.ClothEraseBGView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.fragment.ClothesFragment;
import app.model.Frame;
import app.model.OutfitInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a cloth, and the cloth info screen. Pictures are real PNGs, drawn by the native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClothTest extends AppTest {
    /**
     * Opaque ARGB ints, compared whole against decoded pixels, so an exact match also needs full
     * alpha.
     */
    static final int WHITE = Color.WHITE, RED = Color.RED, BLUE = Color.BLUE;

    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Fetched after Main starts, so it is the singleton of this test's fresh install; it stays
     * null until openClothesTab runs.
     */
    ClosetStore store;
    MainActivity main;
    View tab;

    /** Splash, then Main on the clothes tab (page 1). */
    void openClothesTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ClothesFragment) tab = f.getView();
        store = ClosetStore.getInstance();
    }

    /** A photo 120 x 160: white, a red block in the middle, a blue band along the top. */
    static void writePhoto(File file) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(WHITE);
        Canvas canvas = new Canvas(bmp);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(RED);
        // The red block covers x 40 to 79 and y 50 to 109, since right and bottom edges are
        // excluded. The blue band covers y 0 to 9 across the whole width.
        canvas.drawRect(40, 50, 80, 110, paint);
        paint.setColor(BLUE);
        canvas.drawRect(0, 0, 120, 10, paint);
        // The DCIM folder need not exist in a fresh install's storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded colours stay exact; the quality value has no effect
            // for PNG.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits for the activity's worker thread to finish it. */
    static void waitFinished(Activity a) throws InterruptedException {
        // Polls up to 100 times 50 ms, about 5 s. It runs the main looper each round so that work
        // posted by the worker thread can finish the activity.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(a + " finished", a.isFinishing());
    }

    /** Starts the activity the caller asked for, returns it. */
    static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Reads the for-result queue, so only activities started with startActivityForResult can
        // be followed; the intent is consumed.
        Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished activity's result back to its caller, as Android does. */
    static void deliver(Activity caller, Activity done) throws InterruptedException {
        waitFinished(done);
        // The finished activity's own intent is the one follow built it from, so the shadow can
        // match it to the caller's pending request and its code.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, and the event is recycled after the view has handled it.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Where bitmap pixel (bx, by) lies in a view that fits a bw x bh bitmap inside 50 px padding. */
    static float[] onView(View v, int bw, int bh, int bx, int by) {
        // Worked example: a 620 x 900 view and a 160 x 120 bitmap give scale min(520/160, 800/120)
        // = 3.25. The drawn bitmap is 520 x 390 at offset (100/2, 510/2) = (50, 255), so pixel (0,
        // 60) lands at (50, 450). The offsets use integer division, and the third value returned
        // is the scale.
        float scale = Math.min((v.getWidth() - 100f) / bw, (v.getHeight() - 100f) / bh);
        return new float[]{(v.getWidth() - (int) (bw * scale)) / 2 + bx * scale, (v.getHeight() - (int) (bh * scale)) / 2 + by * scale, scale};
    }

    /** The device's media store, holding one photo. */
    public static class Photos extends ContentProvider {
        /**
         * Static, so it is set for each pick and shared by every provider instance and every test
         * in this class.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order and returns one row holding the path, so the
         * gallery sees exactly one photo. MatrixCursor rejects the row if the query asks for
         * anything other than one column.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** The gallery lists the photo once storage is granted; tapping it returns it. */
    static void pickFromGallery(Activity caller, File photo) throws Exception {
        // Registered under the media store authority so that the gallery's queries land here; path
        // is set before the gallery is built.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Photos.path = photo.getAbsolutePath();

        // The latest dialog is the source picker the caller opened just before this helper runs;
        // choosing gallery dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.galleryBtn).performClick();
        assertFalse(dialog.isShowing());
        GalleryActivity gallery = follow(caller, GalleryActivity.class);
        // The gallery asks for storage with request code 123. Robolectric does not answer the
        // request, so the grant and the callback are supplied by hand below.
        assertEquals(123, shadowOf(gallery).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        gallery.onRequestPermissionsResult(123, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GridView grid = gallery.findViewById(R.id.bgGridView);
        // Waits up to 100 times 20 ms, about 2 s, for the gallery's load to fill the grid.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        deliver(caller, gallery);
    }

    /**
     * Crop: rotate, flip, drag the left edge in by 40 px; erase: flood the white, brush the red, undo
     * the brush. The result is handed back to the caller.
     */
    static void cropAndErase(Activity caller) throws Exception {
        ClothCropActivity crop = follow(caller, ClothCropActivity.class);
        idle();
        crop.findViewById(R.id.rotateBtn).performClick();   // 160 x 120, the band on the left
        crop.findViewById(R.id.flipHorBtn).performClick();  // the band on the right
        View cropView = crop.findViewById(R.id.clothCropView);
        // The middle of the left edge of the rotated 160 x 120 picture. by is 40 bitmap pixels
        // expressed in view pixels, so the drag trims 40 columns and leaves 120 x 120.
        float[] edge = onView(cropView, 160, 120, 0, 60);
        float by = 40 * edge[2];
        touch(cropView, MotionEvent.ACTION_DOWN, edge[0], edge[1]);
        touch(cropView, MotionEvent.ACTION_MOVE, edge[0] + by, edge[1]);
        touch(cropView, MotionEvent.ACTION_UP, edge[0] + by, edge[1]);
        crop.findViewById(R.id.nextBtn).performClick();
        deliver(caller, crop);

        ClothEraserBGActivity eraser = follow(caller, ClothEraserBGActivity.class);
        idle();
        View eraseView = eraser.findViewById(R.id.clothEraserBGView);
        View loading = eraser.findViewById(R.id.loadingView);
        SeekBar seekBar = eraser.findViewById(R.id.seekBar);
        // The touch mode shows the seek bar; progress 15 is then set through its listener as a
        // user change.
        eraser.findViewById(R.id.touchBtn).performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 15, true); // rate 20
        // Pixel (2, 60) is white background, so the flood from there clears the white; the wait
        // lets the loading view go.
        float[] p = onView(eraseView, 120, 120, 2, 60);
        touch(eraseView, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(eraseView, MotionEvent.ACTION_UP, p[0], p[1]);
        waitGone(loading);
        // The eraser brush at (40, 60) clears the red at once, which is checked right away. Undo
        // then restores it, so the saved picture keeps the red.
        eraser.findViewById(R.id.eraserBtn).performClick();
        p = onView(eraseView, 120, 120, 40, 60);
        touch(eraseView, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(eraseView, MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals(0, Color.alpha(((ClothEraseBGView) eraseView).getEraserImage().getPixel(40, 60)));
        eraser.findViewById(R.id.undoBtn).performClick();
        waitGone(loading);
        eraser.findViewById(R.id.nextBtn).performClick();
        deliver(caller, eraser);
    }

    /**
     * Fails if loading is still visible after about 5 s, or ends INVISIBLE rather than GONE.
     */
    static void waitGone(View loading) throws InterruptedException {
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** The edited picture: 120 x 120, white gone, red block and blue band (now on the right) kept. */
    static void assertEdited(File file) {
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertEquals(120, bmp.getWidth());
        assertEquals(120, bmp.getHeight());
        // The flood made the left margin transparent and the undo kept the red. The band, moved to
        // the right by rotate and flip, sits at x 115.
        assertEquals(0, Color.alpha(bmp.getPixel(2, 60)));
        assertEquals(RED, bmp.getPixel(40, 60));
        assertEquals(BLUE, bmp.getPixel(115, 60));
    }

    @Test
    public void addClothFromGalleryThroughCropEraseAndInfo() throws Exception {
        openClothesTab();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The item count and the category header are read before the add, for comparison
        // afterwards.
        int before = list.getAdapter().getItemCount();
        String header = ((TextView) tab.findViewById(R.id.catValTV)).getText().toString();

        tab.findViewById(R.id.addClothBtn).performClick();
        File photo = new File(ctx.getExternalFilesDir(null), "DCIM/photo.png");
        writePhoto(photo);
        pickFromGallery(main, photo);
        cropAndErase(main);

        AddClothInfoActivity info = follow(main, AddClothInfoActivity.class);
        assertEquals(header, ((TextView) info.findViewById(R.id.catTV)).getText().toString());
        EditText price = info.findViewById(R.id.priceED);
        // 12,5 is entered with a decimal comma and is later stored as 12.5.
        price.setText("12,5");                            // a decimal comma
        info.findViewById(R.id.addBtn).performClick();   // no name: nothing is stored
        assertFalse(info.isFinishing());
        ((EditText) info.findViewById(R.id.nameED)).setText(" Red shirt ");
        price.setText(".");
        info.findViewById(R.id.addBtn).performClick();   // a price that does not read: nothing is stored
        assertFalse(info.isFinishing());
        price.setText("12,5");
        info.findViewById(R.id.colorView).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        GridView grid = colors.findViewById(R.id.gridView);
        idle();
        grid.getChildAt(13).performClick();               // #FF0000
        // Name, a readable price and a colour are all set, so this add stores the cloth and
        // finishes the screen.
        info.findViewById(R.id.addBtn).performClick();
        deliver(main, info);

        assertEquals(before + 1, list.getAdapter().getItemCount());
        List<OutfitInfo> all = store.getOutfitInfos(ctx);
        OutfitInfo cloth = all.get(all.size() - 1);
        assertEquals("Red shirt", cloth.getName());
        assertEquals(12.5, cloth.getPrice(), 0);
        assertEquals("#FF0000", cloth.getColor());
        // The saved picture gets a numbered image_N.png name. The temp file image_temp.png, which
        // is also where the camera writes, is gone after saving.
        File image = AppUtils.resolvePictureFile(ctx, cloth.getImage());
        assertTrue(image.getName().matches("image_\\d+\\.png"));
        assertEdited(image);
        assertFalse(AppUtils.resolvePictureFile(ctx, "image_temp.png").exists());
    }

    @Test
    public void cameraPhotoGoesToCropping() throws Exception {
        openClothesTab();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers an activity for the capture intent, so the camera button has one to start.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(camera, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "camera";
            activityInfo.name = "camera.Shoot";
        }});
        tab.findViewById(R.id.addClothBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The results below carry no data intent, so the photo can reach the crop screen only
        // through the location named in EXTRA_OUTPUT.
        assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // a camera that wrote no photo: the crop screen draws, takes a touch, and next closes it with no picture
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        ClothCropActivity none = follow(main, ClothCropActivity.class);
        View cropView = none.findViewById(R.id.clothCropView);
        cropView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        touch(cropView, MotionEvent.ACTION_DOWN, 10, 10);
        none.findViewById(R.id.nextBtn).performClick();
        waitFinished(none);
        // With no picture, next ends the crop screen as canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        tab.findViewById(R.id.addClothBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        shot = shadowOf(main).getNextStartedActivityForResult().intent;
        writePhoto(AppUtils.resolvePictureFile(ctx, "image_temp.png"));   // the camera writes the photo there
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);

        ClothCropActivity crop = follow(main, ClothCropActivity.class);
        crop.findViewById(R.id.nextBtn).performClick();
        deliver(main, crop);
        // After a crop with a photo, the next screen started is the eraser.
        assertEquals(ClothEraserBGActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Taps the first cloth of the clothes tab. */
    ClothInfoActivity openFirstCloth() {
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition needs row 0 laid out; otherwise it returns null and the
        // click throws.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return follow(main, ClothInfoActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clothInfoShowsTheClothAndEditsItWithAndWithoutANewImage() throws Exception {
        openClothesTab();
        ClothInfoActivity info = openFirstCloth();
        idle();
        // cloth_id carries the tapped cloth's id; 0 is only the default when the extra is absent.
        OutfitInfo cloth = store.getOutfitInfo(ctx, info.getIntent().getIntExtra("cloth_id", 0));
        File oldImage = AppUtils.resolvePictureFile(ctx, cloth.getImage());
        assertTrue(oldImage.exists());
        Frame sub = store.getFrame(ctx, cloth.getCategoryId());
        // The category label is the parent's name, a " > " separator, then the subcategory's name.
        assertEquals(store.getFrame(ctx, sub.getParentId()).getName() + " > " + sub.getName(), text(info, R.id.catTV));
        assertEquals(cloth.getName(), text(info, R.id.nameTV));
        assertEquals("Price (" + AppUtils.getCurrency(ctx) + ")", text(info, R.id.priceTV));
        assertEquals(ctx.getString(R.string.normal_brand), text(info, R.id.brandTV));
        assertEquals(Color.parseColor(cloth.getColor()),
                ((GradientDrawable) info.findViewById(R.id.colorView).getBackground()).getColor().getDefaultColor());

        // the card: a 40dp strip, then the whole card, then the strip again
        View card = info.findViewById(R.id.contentLayout);
        int screen = AppUtils.getDisplayMetrics(info).heightPixels;
        // Worked example: a 1280 px screen at density 2 makes the 40dp strip 80 px, so the closed
        // card sits at translation 1200 with only the strip showing.
        float strip = screen - AppUtils.dpToPx(40, ctx);
        assertEquals(strip, card.getTranslationY(), 0.5);
        info.findViewById(R.id.switchBtn).performClick();
        // When opened, the card's bottom meets the screen's bottom: translation equals screen
        // height minus card height.
        assertEquals(screen - card.getHeight(), card.getTranslationY(), 0.5);
        info.findViewById(R.id.switchBtn).performClick();
        assertEquals(strip, card.getTranslationY(), 0.5);

        // edit the texts only: the image stays
        info.findViewById(R.id.editBtn).performClick();
        AddClothInfoActivity edit = follow(info, AddClothInfoActivity.class);
        assertEquals(ctx.getString(R.string.cloth_info_update), text(edit, R.id.tvTitle));
        assertEquals(cloth.getName(), text(edit, R.id.nameED));
        ((EditText) edit.findViewById(R.id.nameED)).setText("Linen shirt");
        ((EditText) edit.findViewById(R.id.priceED)).setText("12.5");
        edit.findViewById(R.id.addBtn).performClick();
        deliver(info, edit);
        assertEquals("Linen shirt", text(info, R.id.nameTV));
        // The price is shown with two decimals in the default locale; for example, 12.5 becomes
        // 12.50 where the point is the decimal mark.
        assertEquals(String.format("%.2f", 12.5), text(info, R.id.priceValTV));
        // No new image was picked, so the stored image name and its file both stay.
        assertEquals(cloth.getImage(), store.getOutfitInfo(ctx, cloth.getId()).getImage());
        assertTrue(oldImage.exists());

        // edit with a new image: the old file goes, the edited one is stored
        info.findViewById(R.id.editBtn).performClick();
        edit = follow(info, AddClothInfoActivity.class);
        // The image opens the same source dialog, so pickFromGallery and cropAndErase run with the
        // edit screen as caller.
        edit.findViewById(R.id.clothImg).performClick();
        File photo = new File(ctx.getExternalFilesDir(null), "DCIM/photo.png");
        writePhoto(photo);
        pickFromGallery(edit, photo);
        cropAndErase(edit);
        edit.findViewById(R.id.addBtn).performClick();
        deliver(info, edit);
        // Saving with a new image deletes the old file, and the name typed in the previous edit is
        // kept.
        assertFalse(oldImage.exists());
        OutfitInfo stored = store.getOutfitInfo(ctx, cloth.getId());
        assertEquals("Linen shirt", stored.getName());
        assertEdited(AppUtils.resolvePictureFile(ctx, stored.getImage()));
    }

    @Test
    public void clothInfoSharesAndDeletesTheCloth() throws Exception {
        openClothesTab();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        int before = list.getAdapter().getItemCount();
        ClothInfoActivity info = openFirstCloth();
        int id = info.getIntent().getIntExtra("cloth_id", 0);
        File image = AppUtils.resolvePictureFile(ctx, store.getOutfitInfo(ctx, id).getImage());

        info.findViewById(R.id.shareBtn).performClick();
        // Share shows the please-wait toast, then starts a chooser wrapping an ACTION_SEND with
        // the picture as EXTRA_STREAM.
        assertEquals(ctx.getString(R.string.please_wait_share), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap own = BitmapFactory.decodeFile(image.getAbsolutePath());
        // The shared uri is read through the content resolver; only its size is compared with the
        // stored file, not its pixels.
        try (java.io.InputStream in = ctx.getContentResolver().openInputStream(shared)) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            assertEquals(own.getWidth(), bmp.getWidth());
            assertEquals(own.getHeight(), bmp.getHeight());
        }

        info.findViewById(R.id.deleteBtn).performClick();
        // Delete asks first. After OK, the file and the store entry are gone before the screen's
        // result reaches Main.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertFalse(image.exists());
        assertNull(store.getOutfitInfo(ctx, id));
        deliver(main, info);
        // Once the result is delivered, the list shows one cloth fewer.
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }
}
