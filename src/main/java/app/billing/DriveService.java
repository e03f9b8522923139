package app.billing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveService {

    public static String driveScope = "https://www.googleapis.com/auth/drive";
    public static String folderMimeType = "application/vnd.google-apps.folder";
    public static String textMimeType = "text/plain";

    private final Executor executor = Executors.newSingleThreadExecutor();

    private final Drive drive;

    public DriveService(Drive driveService) {
        this.drive = driveService;
    }

    /**
     * Downloads an existing file's content by ID.
     *
     * @param destination The local file with path where to save downloaded file.
     * @param fileId ID of the file to download from Google Drive.
     * @return a Task that handles file download.
     */
    public Task<Void> downloadFile(File destination, String fileId) {
        return Tasks.call(executor, () -> {
            // Write the downloaded content into the local file, closed when done or failed.
            try (FileOutputStream outputStream = new FileOutputStream(destination)) {
                drive.files().get(fileId)
                        .executeMediaAndDownloadTo(outputStream);
            }
            return null;
        });
    }

    /**
     * Uploads a file to the user's Google Drive.
     *
     * @param source The local file to upload.
     * @param fileName The name the file should have on Google Drive.
     * @param mimeType of the file /text/*, application/* etc.
     * @param parentId id of the parent folder, "" for the root folder.
     * @return a Task that handles file upload.
     */
    public Task<String> uploadFile(File source, String fileName, String mimeType, String parentId) {
        return Tasks.call(executor, () -> {
            List<String> files = Collections.singletonList(parentId.isEmpty() ? "root" : parentId);
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File()
                    .setParents(files)
                    .setMimeType(mimeType)
                    .setName(fileName);

            FileContent mediaContent = new FileContent(mimeType, source);

            com.google.api.services.drive.model.File uploadedFile = drive.files().create(fileMetadata, mediaContent).execute();

            return uploadedFile.getId();
        });
    }

    /**
     * Deletes a file's content by ID.
     *
     * @param fileId ID of the file to delete from Google Drive.
     * @return a Task that handles file delete.
     */
    public Task<Void> deleteFile(String fileId) {
        return Tasks.call(executor, () -> {
            if (fileId != null)
                drive.files().delete(fileId).execute();
            return null;
        });
    }

    /**
     * Creates a folder on google drive
     *
     * @param name The folder name.
     * @param parentId is parent file's id of current created folder, "" for the root folder
     * @return a task that handles folder creation.
     */

    public Task<String> createFolder(String name, String parentId) {
        return Tasks.call(executor, () -> {
            List<String> files = Collections.singletonList(parentId.isEmpty() ? "root" : parentId);
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File()
                    .setParents(files)
                    .setMimeType(folderMimeType)
                    .setName(name);
            com.google.api.services.drive.model.File requestCreatefile =
                    drive.files().create(fileMetadata).execute();
            if (requestCreatefile == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return requestCreatefile.getId();
        });
    }

    /**
     * Returns a list of all the files and directories found in a folder.
     *
     * @param parentId of the linked file in Drive, this should be same as the id of the folder file, "" for the root folder.
     * @return Task that handles list files action.
     */

    public Task<FileList> listFiles(String parentId) {
        return Tasks.call(executor, () ->
                drive.files().list()
                        .setQ("'" + (parentId.isEmpty()? "root" : parentId) + "' in parents")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name,size,createdTime,modifiedTime,starred)")
                        .execute());
    }

    /**
     * Search folder from google drive
     *
     * @param folderName of google drive folder.
     * @return Task that handles list files action.
     */

    public Task<FileList> searchFiles(String folderName) {
        // escape backslashes and quotes for the Drive query syntax
        String escapedName = folderName == null ? null : folderName.replace("\\", "\\\\").replace("'", "\\'");
        return Tasks.call(executor, () ->

                drive.files().list()
                        .setQ("mimeType = '" + folderMimeType + "' and name = '" + escapedName + "' ")
                        .setSpaces("drive")
                        .execute());
    }
}
