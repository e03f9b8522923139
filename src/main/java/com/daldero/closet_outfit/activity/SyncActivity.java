/*
 * Backs up the local closet database and its pictures to a Google Drive folder and restores them
 * from it. Sign-in with request code 1 leads to handleSignInResult, which builds a DriveService
 * for the account. findBackupFolder then finds or creates FASHIONCLOSET_DATA_BACKUP and keeps its
 * id. An upload deletes everything listed in that folder, uploads the database and then the
 * pictures; a download copies the folder's files back to the database path or to picture files.
 * Drive calls return Tasks whose listeners share syncedCount to detect when a batch has settled,
 * and busy blocks back navigation while progress shows.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.ClosetStore;
import app.billing.DriveService;
import app.model.Outfit;
import app.model.OutfitInfo;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.MessageDialog;

import com.daldero.closet_outfit.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncActivity extends AppCompatActivity {
    RelativeLayout progressLayout;
    TextView messageView;
    TextView userView;
    TextView errorView;
    DriveService driveService;
    /**
     * Counts the settled Drive tasks in the current batch of deletes, uploads or downloads. Each
     * phase resets it to 0 and compares it with that batch's size to find the end of the batch.
     */
    int syncedCount;
    LinearLayout mainLayout;
    ImageButton backButton;
    Button uploadButton;
    Button downloadButton;

    GoogleSignInClient signInClient = null;
    /**
     * Stays empty until findBackupFolder or createDriveFolder stores the backup folder's id; every
     * listing and upload is made against this id.
     */
    String backupFolderId = "";
    /**
     * Set by showProgress and cleared by hideProgress; onBackPressed ignores back presses while it
     * is true.
     */
    boolean busy = false;

    /**
     * Uploads the pictures referenced by the store, and runs only after the database upload has
     * succeeded. Each existing file is decoded, orientation-fixed, scaled down when it is larger
     * than the screen and saved again, then uploaded. Missing files are counted as done without
     * any upload.
     */
    private void uploadLocalFiles() {
        List<OutfitInfo> infos = ClosetStore.getInstance().getOutfitInfos(getApplicationContext());
        List<Outfit> outfits = ClosetStore.getInstance().getAllOutfits(getApplicationContext());
        List<String> filePaths = new ArrayList<>();

        // Every OutfitInfo adds its image path; every Outfit adds its thumb and, only when
        // non-empty, its image.
        for (OutfitInfo info : infos) {
            filePaths.add(info.getImage());
        }

        for (Outfit outfit : outfits) {
            filePaths.add(outfit.getThumb());
            if (!outfit.getImage().isEmpty()) {
                filePaths.add(outfit.getImage());
            }
        }

        // Reset here because the delete phase in uploadToDrive counted with the same field.
        syncedCount = 0;

        DisplayMetrics dM = AppUtils.getDisplayMetrics(this);

        for (String path : filePaths) {
            // The stored path is resolved first. The uploaded name is its last '/' segment, so
            // a/b/c.png gives c.png, and the MIME type comes from the extension.
            path = AppUtils.resolveFilePath(getApplicationContext(), path);
            File f = new File(path);
            String mime = getMimeType(path);
            String[] arr = path.split("/");
            String filename = path;

            if (arr.length > 0) {
                filename = arr[arr.length - 1];
            }

            Log.d("DRIVEFILE", path);

            if (f.exists()) {
                if (f.length() > Integer.MIN_VALUE) {
                    // Decoded against the screen size in dM. If decoding returns null, no copy is
                    // saved and the original file is uploaded.
                    Bitmap bmp = AppUtils.decodeSampledBitmap(path, dM.widthPixels, dM.heightPixels);
                    if (bmp != null) {
                        try {
                            bmp = AppUtils.fixBitmapOrientation(bmp, filename);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a bitmap wider or taller than the screen is scaled, and it is scaled to
                    // the screen width.
                    if (bmp != null && (bmp.getWidth() > dM.widthPixels || bmp.getHeight() > dM.heightPixels)) {
                        bmp = AppUtils.scaleBitmapToSize(bmp, dM.widthPixels);
                    }

                    if (bmp != null) {
                        // From here the upload reads the saved copy rather than the original file.
                        path = AppUtils.saveBitmap(getApplicationContext(), bmp, filename);
                    }

                    f = new File(path);
                }

                Task task = driveService.uploadFile(f, filename, mime, backupFolderId);

                // Progress is settled tasks divided by total paths, truncated: 3 of 8 gives
                // (3/8)*100 = 37.5, shown as 37%.
                task.addOnSuccessListener((OnSuccessListener<String>) fileId -> {
                    syncedCount++;
                    setMessage(getString(R.string.syncing_up).replace("$1",
                            String.valueOf((int) ((float)syncedCount / filePaths.size() * 100f)) + "%"));

                    if (syncedCount == filePaths.size()) {
                        hideProgress(getString(R.string.sync_up_success));
                    }
                });
                // A failed upload still counts toward the total so the batch can finish. Earlier
                // failures only show the error line; the last task to settle decides which message
                // hideProgress shows, and a final success replaces that error text.
                task.addOnFailureListener(error -> {
                    syncedCount++;
                    setMessage(getString(R.string.syncing_up).replace("$1",
                            String.valueOf((int) ((float)syncedCount / filePaths.size() * 100f)) + "%"));

                    if (syncedCount == filePaths.size()) {
                        hideProgress(getString(R.string.sync_up_error));
                    } else {
                        showError(getString(R.string.sync_up_error));
                    }
                });
            } else {
                // A path whose file does not exist is counted as done right away.
                syncedCount++;
                setMessage(getString(R.string.syncing_up).replace("$1",
                        String.valueOf((int) ((float)syncedCount / filePaths.size() * 100f)) + "%"));
            }
        }

        // no upload is pending when there were no files or none of them existed
        if (syncedCount == filePaths.size()) {
            // Task listeners added without an executor run on the main thread, so none of the
            // upload callbacks above can have run yet. The counter here holds only the skipped
            // files.
            hideProgress(getString(R.string.sync_up_success));
        }
    }

    /**
     * Accepts a Drive file name only when it is a single path segment. The name must not be null,
     * empty, "." or "..", must contain no backslash, and must equal its own File.getName(), which
     * drops everything up to the last '/'. "shirt.png" passes; "x/shirt.png" fails because
     * getName() returns "shirt.png".
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }

    /**
     * Only .jpg and .jpeg, in any letter case, map to image/jpeg; every other path, including one
     * without an extension, is sent as image/png.
     */
    private String getMimeType(String path) {
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) {
            return "image/jpeg";
        }

        return "image/png";
    }

    /**
     * Creates a folder under parentId and keeps the new id only when the folder is the backup
     * folder. Success just clears the progress, and failure reports that Drive could not be
     * reached.
     */
    private void createDriveFolder(final String name, String parentId) {
        final Task folderTask = driveService.createFolder(name, parentId);

        folderTask.addOnSuccessListener((OnSuccessListener<String>) folderId -> {
            if (name.equals("FASHIONCLOSET_DATA_BACKUP")) {
                backupFolderId = folderId;
            }

            clearStatus();
        });

        folderTask.addOnFailureListener(error -> hideProgress(getString(R.string.couldnot_connect_google_drive)));
    }

    /**
     * Reads the signed-in account from the sign-in result Intent and shows its display name. It
     * then builds a Drive client whose credential uses DriveService.driveScope for that account.
     * The root URL can be overridden through the closet.drive.url system property and otherwise is
     * the Drive default. findBackupFolder runs only after driveService is set, because it returns
     * early without one.
     */
    private void handleSignInResult(Intent result) {
        Task getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(result);
        getAccountTask.addOnSuccessListener((OnSuccessListener<GoogleSignInAccount>) googleSignInAccount -> {
            clearStatus();
            userView.setVisibility(View.VISIBLE);
            userView.setText(googleSignInAccount.getDisplayName() + "'s Google Drive");

            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(SyncActivity.this, Collections.singleton(DriveService.driveScope));
            credential.setSelectedAccount(googleSignInAccount.getAccount());

            Drive googleDriveService = new Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("LOVEbox Secret")
                    .setRootUrl(System.getProperty("closet.drive.url", Drive.DEFAULT_ROOT_URL))
                    .build();

            driveService = new DriveService(googleDriveService);

            findBackupFolder();
        });
        getAccountTask.addOnFailureListener(error -> hideProgress(getString(R.string.login_gg_error)));
    }

    /**
     * Ends a busy step. An empty message hides the error line; any other text is shown there, so
     * success messages such as sync_up_success also appear in errorView.
     */
    private void hideProgress(String errorMessage) {
        busy = false;
        if (!errorMessage.isEmpty()) {
            errorView.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.GONE);
    }

    private void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * Starts a busy step and hides any earlier error line.
     */
    private void showProgress(String message) {
        busy = true;
        errorView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Shows a message without changing busy or the progress overlay. It is used for failures while
     * a batch is still running and for permission notices.
     */
    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }


    /**
     * Restores from the backup folder only when the folder holds a file named fsclsdb_hash, the
     * name uploadDatabase gives the database copy. That file is written over the store's Realm
     * path, and each other file goes to the picture file that AppUtils.resolvePictureFile gives
     * for its name. Progress and the end of the batch are counted over every file in the listing,
     * including skipped ones.
     */
    private void downloadFromDrive() {
        if (driveService == null) {
            return;
        }

        showProgress(getString(R.string.check_gogledrive_data));
        syncedCount = 0;

        Task getFilesTask = driveService.listFiles(backupFolderId);
        getFilesTask.addOnSuccessListener((OnSuccessListener<FileList>) fileList -> {
            boolean isFile = false;
            // The first pass only checks that the database copy exists; no download starts unless
            // it does.
            for (final com.google.api.services.drive.model.File file : fileList.getFiles()) {
                if (file.getName().equals("fsclsdb_hash")) {
                    isFile = true;
                    break;
                }
            }

            if (isFile) {
                showProgress(getString(R.string.syncing_down).replace("$1", "0%"));

                for (final com.google.api.services.drive.model.File file : fileList.getFiles()) {
                    Task downloadTask;
                    OnFailureListener downloadError;

                    // A name that is not a single path segment is not downloaded. It counts as a
                    // failure so the batch total is still reached.
                    if (!file.getName().equals("fsclsdb_hash") && !isPlainFileName(file.getName())) {
                        syncedCount++;
                        setMessage(getString(R.string.syncing_down).replace("$1",
                                String.valueOf((int) ((float)syncedCount / fileList.getFiles().size() * 100f)) + "%"));

                        if (syncedCount == fileList.getFiles().size()) {
                            hideProgress(getString(R.string.sync_down_error));
                        } else {
                            showError(getString(R.string.sync_down_error));
                        }
                        continue;
                    }

                    if (file.getName().equals("fsclsdb_hash")) {
                        downloadTask = driveService.downloadFile(new File(ClosetStore.getInstance().getRealmPath()), file.getId());

                        downloadTask.addOnSuccessListener((OnSuccessListener<Void>) unused -> {
                            syncedCount++;
                            setMessage(getString(R.string.syncing_down).replace("$1",
                                    String.valueOf((int) ((float)syncedCount / fileList.getFiles().size() * 100f)) + "%"));

                            // Success is reported only when the task that brings the count to the
                            // listing size succeeded; if that last task failed, its failure
                            // handler ends the batch with the error.
                            if (syncedCount == fileList.getFiles().size()) {
                                showDownloadSuccess();
                            }
                        });

                        // downloadError is chosen per branch and attached after the if, once per
                        // file.
                        downloadError = error -> {
                            syncedCount++;
                            setMessage(getString(R.string.syncing_down).replace("$1",
                                    String.valueOf((int) ((float)syncedCount / fileList.getFiles().size() * 100f)) + "%"));

                            if (syncedCount == fileList.getFiles().size()) {
                                hideProgress(getString(R.string.sync_down_error));
                            } else {
                                showError(getString(R.string.sync_down_error));
                            }
                        };
                    } else {
                        downloadTask = driveService.downloadFile(AppUtils.resolvePictureFile(getApplicationContext(), file.getName()), file.getId());

                        downloadTask.addOnSuccessListener((OnSuccessListener<Void>) unused -> {
                            syncedCount++;
                            setMessage(getString(R.string.syncing_down).replace("$1",
                                    String.valueOf((int) ((float)syncedCount / fileList.getFiles().size() * 100f)) + "%"));

                            if (syncedCount == fileList.getFiles().size()) {
                                showDownloadSuccess();
                            }
                        });

                        downloadError = error -> {
                            syncedCount++;
                            setMessage(getString(R.string.syncing_down).replace("$1",
                                    String.valueOf((int) ((float)syncedCount / fileList.getFiles().size() * 100f)) + "%"));

                            if (syncedCount == fileList.getFiles().size()) {
                                hideProgress(getString(R.string.sync_down_error));
                            } else {
                                showError(getString(R.string.sync_down_error));
                            }
                        };
                    }

                    downloadTask.addOnFailureListener(downloadError);
                }
            } else {
                // Without the database copy in the folder, nothing is downloaded.
                hideProgress(getString(R.string.googledrive_data_not_exist_or_error));
            }
        });

        getFilesTask.addOnFailureListener(error -> hideProgress(getString(R.string.sync_down_error)));
    }

    private void clearStatus() {
        hideProgress("");
    }

    /**
     * Looks up the backup folder by name and uses the first match's id. With no match it creates
     * the folder, and createDriveFolder then records the id. It returns early if sign-in has not
     * yet produced a driveService.
     */
    private void findBackupFolder() {
        if (driveService == null) {
            return;
        }
        showProgress(getString(R.string.connect_backup_folder));
        Task task = driveService.searchFiles("FASHIONCLOSET_DATA_BACKUP");

        task.addOnSuccessListener((OnSuccessListener<FileList>) fileList -> {
            if (fileList.getFiles().size() > 0) {
                backupFolderId = fileList.getFiles().get(0).getId();
                hideProgress(getString(R.string.login_success_continue));
            } else {
                createDriveFolder("FASHIONCLOSET_DATA_BACKUP", "");
            }
        });

        task.addOnFailureListener(error -> hideProgress(getString(R.string.couldnot_connect_google_drive)));
    }

    /**
     * Users without access get the interstitial when it is due and a banner in mainLayout; users
     * with access see neither.
     */
    private void showBannerAd() {
        if (!BillingManager.getInstance().hasAccess()) {
            InterstitialAdManager.getInstance().showAdIfDue(this);

            new BannerAdLoader(this, 1, mainLayout, mainLayout,true);
        }
    }

    /**
     * Requests the email and the Drive scope and keeps the client in signInClient. It then starts
     * the sign-in screen with request code 1, which onActivityResult handles. The upload and
     * download buttons treat a non-null signInClient as meaning sign-in has already been started.
     */
    private void startSignIn() {
        showProgress(getString(R.string.google_drive_logging_in));

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com");
        builder.requestEmail();
        builder.requestScopes(new Scope(DriveService.driveScope));

        signInClient = GoogleSignIn.getClient(this, builder.build());
        startActivityForResult(signInClient.getSignInIntent(), 1);
    }

    private void signOut() {
        signInClient.signOut();
    }

    final void startDownload() {
        downloadFromDrive();
    }

    /**
     * Clears the progress and confirms the restore in a MessageDialog.
     */
    private void showDownloadSuccess() {
        clearStatus();
        new MessageDialog(this, getString(R.string.sync_down_success)).show();
    }

    /**
     * Clears the backup folder and then uploads fresh copies. Every listed file is deleted, and
     * once the last delete settles successfully, uploadDatabase starts; an empty folder goes
     * straight to uploadDatabase. uploadStarted is reset so that this run can start an upload.
     */
    final void uploadToDrive() {
        if (driveService == null) {
            return;
        }

        showProgress(getString(R.string.check_gogledrive_data));
        uploadStarted = false;
        final Task getFilesTask = driveService.listFiles(backupFolderId);

        getFilesTask.addOnSuccessListener((OnSuccessListener<FileList>) fileList -> {
            syncedCount = 0;
            if (fileList.getFiles().size() > 0) {
                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                    final Task deleteTask = driveService.deleteFile(file.getId());

                    deleteTask.addOnSuccessListener((OnSuccessListener<Void>) unused -> {
                        syncedCount++;

                        // Only the delete that brings the count to the listing size can start the
                        // upload. If the last one to settle failed, the run ends with an error and
                        // nothing is uploaded.
                        if (syncedCount == fileList.getFiles().size()) {
                            uploadDatabase();
                        }
                    });

                    deleteTask.addOnFailureListener(error -> {
                        syncedCount++;

                        if (syncedCount == fileList.getFiles().size()) {
                            hideProgress(getString(R.string.sync_up_error));
                        } else {
                            showError(getString(R.string.sync_up_error));
                        }
                    });
                }
            } else {
                uploadDatabase();
            }
        });

        getFilesTask.addOnFailureListener(error -> hideProgress(getString(R.string.sync_up_error)));
    }

    /**
     * Set by uploadDatabase so that it runs at most once per uploadToDrive run; uploadToDrive
     * clears it again.
     */
    boolean uploadStarted = false;

    /**
     * Uploads the Realm database file under the name fsclsdb_hash with DriveService.textMimeType.
     * The picture uploads start only after this upload succeeds.
     */
    private void uploadDatabase() {
        if (uploadStarted) {
            return;
        }
        uploadStarted = true;
        showProgress(getString(R.string.syncing_up).replace("$1", "0%"));

        Task task = driveService.uploadFile(new File(ClosetStore.getInstance().getRealmPath()), "fsclsdb_hash", DriveService.textMimeType, backupFolderId);
        task.addOnSuccessListener((OnSuccessListener<String>) fileId -> uploadLocalFiles());
        task.addOnFailureListener(error -> hideProgress(getString(R.string.sync_up_error)));
    }

    /**
     * Request code 1 is the sign-in screen from startSignIn. A RESULT_OK with data continues in
     * handleSignInResult; anything else ends the progress with a login error. Request code 2 with
     * RESULT_OK signs out and starts sign-in again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                Auth.GoogleSignInApi.getSignInResultFromIntent(data).getStatus().isSuccess();

                if (resultCode == RESULT_OK && data != null) {
                    handleSignInResult(data);
                } else {
                    hideProgress(getString(R.string.login_gg_error));
                }

                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    signOut();
                    startSignIn();
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While busy, the system back key is ignored, and so is the toolbar back button, because it
     * calls this method.
     */
    @Override
    public void onBackPressed() {
        if (busy) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        backButton = findViewById(R.id.backBtn);
        mainLayout = findViewById(R.id.mainLayout);
        uploadButton = findViewById(R.id.uploadBtn);
        downloadButton = findViewById(R.id.downloadBtn);
        progressLayout = findViewById(R.id.progressLayout);
        messageView = findViewById(R.id.msgTV);
        userView = findViewById(R.id.userTV);
        errorView = findViewById(R.id.errorTV);

        backButton.setOnClickListener(v -> onBackPressed());
        // The checks run in order. Without access, PurchaseActivity opens. Without a sign-in
        // client, sign-in starts and the click ends there. Otherwise storage permission must be
        // granted before the confirmation dialog appears.
        uploadButton.setOnClickListener(view -> {
                    if (!BillingManager.getInstance().hasAccess()) {
                        startActivity(new Intent(SyncActivity.this, PurchaseActivity.class));
                        return;
                    }

                    if (signInClient == null) {
                        startSignIn();
                        return;
                    }

                    if (AppUtils.checkStoragePermissions(SyncActivity.this)) {
                        new ConfirmDialog(SyncActivity.this, getString(R.string.upload_data_confirm), new SyncCompleteListener(SyncActivity.this)).show();
                    } else {
                        showError(getString(R.string.require_read_write_permission));
                    }
                });

        // Same checks as the upload button, with the download confirmation text.
        downloadButton.setOnClickListener(view -> {
                    if (!BillingManager.getInstance().hasAccess()) {
                        startActivity(new Intent(SyncActivity.this, PurchaseActivity.class));
                        return;
                    }

                    if (signInClient == null) {
                        startSignIn();
                        return;
                    }

                    if (AppUtils.checkStoragePermissions(SyncActivity.this)) {
                        new ConfirmDialog(SyncActivity.this, getString(R.string.download_data_confirm), new SyncErrorListener(SyncActivity.this)).show();
                    } else {
                        showError(getString(R.string.require_read_write_permission));
                    }
                });

        showBannerAd();
    }

    /**
     * Only request code 123 is handled; when its first permission is granted,
     * permission_success_continue is shown in the error line.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showError(getString(R.string.permission_success_continue));
            }
        }
    }
}
