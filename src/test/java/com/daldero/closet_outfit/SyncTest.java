/*
 * Drives the sync screen the way a user reaches it: from the splash, through the main screen's
 * fifth tab, to SyncActivity, buying VIP through the billing stub and answering the sign-in
 * request with a result. A local DriveServer started with port 0 on a temporary folder serves the
 * Drive calls. Its URL, and the account name and email, reach the app through system properties
 * set before each test. The server keeps each file as a .json metadata file whose "name" field the
 * tests read and rewrite. Drive work ends in callbacks, so every action that shows the progress
 * layout is followed by await.
 */
package com.daldero.closet_outfit;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.b_2;
import com.daldero.closet_outfit.activity.MainActivity;
import com.daldero.closet_outfit.activity.PurchaseActivity;
import com.daldero.closet_outfit.activity.SplashActivity;
import com.daldero.closet_outfit.activity.SyncActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Outfit;
import app.model.OutfitInfo;
import driveserver.DriveServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back the closet up to the Drive stand-in and restore it, VIP only. */
public class SyncTest extends AppTest {
    /**
     * The folder is deleted after each test, so every test starts with an empty drive.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DriveServer drive;
    private File driveDir;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startDrive() throws Exception {
        driveDir = tmp.newFolder("drive");
        drive = DriveServer.start(0, driveDir);
        // The account name set below is what the sync screen shows as "Ann's Google Drive" in the
        // first test. Only the URL is cleared in stopDrive.
        System.setProperty("closet.drive.url", drive.getUrl());
        System.setProperty("closet.google.name", "Ann");
        System.setProperty("closet.google.email", "ann@localhost");
    }

    @After
    public void stopDrive() throws Exception {
        // The permission test stops the server and starts a new one on the same folder at its end,
        // so there is always a running server to stop here.
        drive.stop();
        System.clearProperty("closet.drive.url");
    }

    @Test
    public void uploadThenDownloadBringsTheChangedClosetBack() throws Exception {
        // After sign-in there is exactly one backup folder named FASHIONCLOSET_DATA_BACKUP.
        SyncActivity sync = openSignedInSync();
        assertEquals("Ann's Google Drive", text(sync, R.id.userTV));
        assertEquals(1, driveFiles("FASHIONCLOSET_DATA_BACKUP").size());

        // a cloth as restored from another device: its stored path names another folder
        ClosetStore store = ClosetStore.getInstance();
        // The stored path now names a folder that does not exist here. The file name is still
        // expected in the upload list built below, so the upload must find the picture by its name
        // alone.
        OutfitInfo moved = store.getOutfitInfos(ctx).get(1);
        moved.setImage("/another/device/" + new File(moved.getImage()).getName());
        store.updateOutfitInfo(ctx, moved);

        // upload twice: the second one empties the backup folder first
        for (int i = 0; i < 2; i++) {
            // Two passes: after the second, the count of 23 shows that the first pass's files were
            // not left beside the new ones.
            confirmAndWait(sync, R.id.uploadBtn);
            assertEquals(sync.getString(R.string.sync_up_success), text(sync, R.id.errorTV));
        }
        // Expected names: one image per cloth, plus a thumb and an image per outfit, plus the hash
        // file. That gives 14 + 4×2 + 1 = 23.
        List<String> names = new ArrayList<>();
        for (OutfitInfo cloth : store.getOutfitInfos(ctx)) names.add(new File(cloth.getImage()).getName());
        for (Outfit outfit : store.getAllOutfits(ctx)) {
            names.add(new File(outfit.getThumb()).getName());
            names.add(new File(outfit.getImage()).getName());
        }
        names.add("fsclsdb_hash");
        List<String> uploaded = driveFiles(null);
        // Only the folder's own entry is removed. remove(Object) drops the first match, and the
        // folder is known to be single.
        uploaded.remove("FASHIONCLOSET_DATA_BACKUP");
        // Sorting with null uses natural order, so the comparison does not depend on the order the
        // server lists its files in.
        names.sort(null);
        uploaded.sort(null);
        assertEquals(23, uploaded.size());
        assertEquals(names, uploaded);

        // change the closet: an outfit and a cloth image are gone
        Outfit outfit = store.getAllOutfits(ctx).get(0);
        File thumb = AppUtils.resolvePictureFile(ctx, outfit.getThumb());
        // The thumbnail's bytes are read before deletion so the restored file can be compared byte
        // for byte.
        byte[] thumbBytes = Files.readAllBytes(thumb.toPath());
        store.deleteOutfit(ctx, outfit.getId());
        assertTrue(thumb.delete());
        File image = AppUtils.resolvePictureFile(ctx, store.getOutfitInfos(ctx).get(0).getImage());
        assertTrue(image.delete());
        // One of four outfits was deleted, so three remain until the download.
        assertEquals(3, store.countOutfits(ctx));

        confirmAndWait(sync, R.id.downloadBtn);
        // A successful restore is reported in a dialog rather than in errorTV.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(sync.getString(R.string.sync_down_success), ((TextView) done.findViewById(R.id.tvMessage)).getText().toString());
        assertArrayEquals(thumbBytes, Files.readAllBytes(thumb.toPath()));
        assertTrue(image.isFile());

        // after a restart the app shows the restored closet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(14, ClosetStore.getInstance().getOutfitInfos(ctx).size());

        // signing in again finds the backup folder
        SyncActivity again = syncFrom(main);
        signIn(again);
        // The backup count stays 1, so signing in again reuses the existing folder instead of
        // creating another.
        assertEquals(sync.getString(R.string.login_success_continue), text(again, R.id.errorTV));
        assertEquals(1, driveFiles("FASHIONCLOSET_DATA_BACKUP").size());
    }

    @Test
    public void withoutVipBothButtonsOpenThePurchaseScreen() {
        // VIP is not bought here. getNextStartedActivity consumes each intent, so the second pass
        // sees only the intent started by the download button.
        SyncActivity sync = openSyncFromMenu();
        for (int id : new int[]{R.id.uploadBtn, R.id.downloadBtn}) {
            sync.findViewById(id).performClick();
            Intent next = shadowOf(sync).getNextStartedActivity();
            assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void permissionMissingBackupAndFailedCallsShowTheirMessages() throws Exception {
        SyncActivity sync = openSignedInSync();

        // With storage denied, each click only sets the message and nothing shows the progress, so
        // no await is needed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int id : new int[]{R.id.uploadBtn, R.id.downloadBtn}) {
            sync.findViewById(id).performClick();
            assertEquals(sync.getString(R.string.require_read_write_permission), text(sync, R.id.errorTV));
        }
        grantStorage();

        // The folder exists from sign-in but holds no backup yet, which gives the "not exist or
        // error" message.
        confirmAndWait(sync, R.id.downloadBtn);
        assertEquals(sync.getString(R.string.googledrive_data_not_exist_or_error), text(sync, R.id.errorTV));

        // With the server down, both directions report their own error text.
        drive.stop();
        confirmAndWait(sync, R.id.uploadBtn);
        assertEquals(sync.getString(R.string.sync_up_error), text(sync, R.id.errorTV));
        confirmAndWait(sync, R.id.downloadBtn);
        assertEquals(sync.getString(R.string.sync_down_error), text(sync, R.id.errorTV));
        // A new server on the same folder, so stopDrive has one to stop.
        drive = DriveServer.start(0, driveDir);
    }

    @Test
    public void downloadRefusesANameThatIsNotAPlainFileName() throws Exception {
        SyncActivity sync = openSignedInSync();
        // One upload first, so the drive holds a backup whose metadata can be altered.
        confirmAndWait(sync, R.id.uploadBtn);
        // a backup holding a file named as a path: it is refused, the rest restored
        for (File meta : driveDir.listFiles((d, n) -> n.endsWith(".json"))) {
            JsonObject json = parse(meta);
            if (json.get("name").getAsString().startsWith("image_thumb_")) {
                json.addProperty("name", "../evil.png");
                Files.write(meta.toPath(), json.toString().getBytes("UTF-8"));
                break;
            }
        }
        confirmAndWait(sync, R.id.downloadBtn);
        // The download still completes with its success dialog, and no evil.png appears where the
        // app resolves picture names.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppUtils.resolvePictureFile(ctx, "evil.png").exists());
    }

    // ---- the way a user gets there

    private SyncActivity openSyncFromMenu() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return syncFrom(Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get());
    }

    private SyncActivity syncFrom(MainActivity main) {
        idle();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(4);
        idle();
        main.findViewById(R.id.btnSync).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), intent.getComponent().getClassName());
        // SyncActivity is built from exactly the intent that MainActivity started.
        return Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
    }

    /** Buys VIP from the sync screen, grants storage and signs in (finding or creating the backup folder). */
    private SyncActivity openSignedInSync() throws Exception {
        SyncActivity sync = openSyncFromMenu();
        // Without VIP, upload opens PurchaseActivity. That is the only way this helper reaches the
        // purchase screen.
        sync.findViewById(R.id.uploadBtn).performClick();
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(sync).getNextStartedActivity()).setup().get();
        // Must come before the click. Otherwise the billing stub answers the flow as cancelled and
        // the VIP dialog never shows.
        b_2.approveNextPurchase();
        purchase.findViewById(R.id.btnBuyAll).performClick();
        idle();
        // The SyncActivity was built before VIP was bought, so signIn depends on its next upload
        // click asking for sign-in rather than opening the purchase screen again.
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.dialogVipBought).getVisibility());
        grantStorage();
        signIn(sync);
        return sync;
    }

    private static void signIn(SyncActivity sync) throws Exception {
        sync.findViewById(R.id.uploadBtn).performClick();
        // The sign-in request is answered with RESULT_OK and its own intent as data, then await
        // waits for the folder to be found or created.
        Intent signIn = shadowOf(sync).getNextStartedActivityForResult().intent;
        shadowOf(sync).receiveResult(signIn, SyncActivity.RESULT_OK, signIn);
        await(sync);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void confirmAndWait(SyncActivity sync, int button) throws Exception {
        sync.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOK).performClick();
        await(sync);
    }

    /** Runs the Drive calls' callbacks until the progress is gone. */
    private static void await(SyncActivity sync) throws Exception {
        View progress = sync.findViewById(R.id.progressLayout);
        // At most 3000 rounds with a 20 ms pause each, roughly a minute. On timeout the error
        // carries msgTV's text to show where it stopped.
        for (int i = 0; i < 3000; i++) {
            idle();
            if (progress.getVisibility() != View.VISIBLE) return;
            Thread.sleep(20);
        }
        throw new AssertionError("sync did not finish: " + text(sync, R.id.msgTV));
    }

    private static String text(SyncActivity sync, int id) {
        TextView view = sync.findViewById(id);
        // A hidden view gives an empty string, so stale text left in it never matches an expected
        // message.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static JsonObject parse(File meta) throws Exception {
        try (FileReader in = new FileReader(meta)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Names of the files on the Drive stand-in, all or those of one name. */
    private List<String> driveFiles(String name) throws Exception {
        List<String> names = new ArrayList<>();
        // Each .json file describes one stored file. A null name returns every name, including the
        // backup folder's.
        for (File meta : driveDir.listFiles((d, n) -> n.endsWith(".json"))) {
            JsonElement n = parse(meta).get("name");
            if (name == null || name.equals(n.getAsString())) names.add(n.getAsString());
        }
        return names;
    }
}
