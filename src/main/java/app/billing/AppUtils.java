package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: image files in the app's pictures folder, bitmaps, formatting, sharing,
 * mails, permissions and the news notification.
 */
public class AppUtils {

    private static final String FILE_PROVIDER = "com.daldero.closet_outfit.fileprovider";
    private static final String TEMP_IMAGE = "image_temp.png";
    private static final String SHARE_IMAGE = "image_share.png";
    private static final String NEWS_CHANNEL = "news";
    private static final int STORAGE_REQUEST = 123;

    private static final Random random = new Random();

    // All images live in one folder: the external pictures folder, or internal files when the
    // external storage is not available.
    private static File getPicturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * The file for a stored image in the pictures folder. A stored value may be a bare file
     * name or a full path saved earlier; only its file name counts, so files restored into
     * this install's folder are found.
     */
    public static File resolvePictureFile(Context context, String name) {
        return new File(getPicturesDir(context), new File(name).getName());
    }

    public static String resolveFilePath(Context context, String name) {
        return resolvePictureFile(context, name).getAbsolutePath();
    }

    /**
     * Writes the bitmap as PNG into the pictures folder and returns the written file's path,
     * or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File file = resolvePictureFile(context, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Renames a file of the pictures folder and returns the new file's path.
     */
    public static String renameFile(Context context, String oldName, String newName) {
        File to = resolvePictureFile(context, newName);
        resolvePictureFile(context, oldName).renameTo(to);
        return to.getAbsolutePath();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void clearTempFiles(Context context) {
        resolvePictureFile(context, TEMP_IMAGE).delete();
        resolvePictureFile(context, SHARE_IMAGE).delete();
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rotates the bitmap upright as the EXIF orientation of the file at path says.
     */
    public static Bitmap fixBitmapOrientation(Bitmap bitmap, String path) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int maxSize) {
        float ratio = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Multiplies the red, green and blue parts by factor, keeping alpha (below 1 darkens).
     */
    public static int scaleColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // Epoch seconds, e.g. a news created_date, as "14:35 02/03/2025".
    public static String formatDateTime(int seconds) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    // Epoch seconds as the calendar header, e.g. "March 2025".
    public static String formatMonthYear(int seconds) {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // The currency symbol of the device locale, e.g. "$" for en_US.
    public static String getCurrency(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Currency.getInstance(locale).getSymbol(locale);
    }

    // 1 for a Vietnamese device, 0 for English (every other language).
    public static int getLanguageIndex(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return "vi".equals(language) ? 1 : 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Whether read and write storage are granted; when not, asks for them with request code
     * 123 (the activity's onRequestPermissionsResult continues).
     */
    public static boolean checkStoragePermissions(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, STORAGE_REQUEST);
                return false;
            }
        }
        return true;
    }

    /**
     * Paths of the device's images, newest first.
     */
    public static List<String> getGalleryImages(Context context) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * A camera intent that writes into image_temp.png, or null when no camera app is there.
     */
    public static Intent createImageCaptureIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, resolvePictureFile(context, TEMP_IMAGE));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, String title) {
        File file = new File(saveBitmap(activity, bitmap, SHARE_IMAGE));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, FILE_PROVIDER, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareText(Activity activity, String link, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        activity.startActivity(Intent.createChooser(intent, message));
    }

    // The store app's page of this app, or the web page when no store app is installed.
    public static void openMarketPage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void sendSuggestionMail(Activity activity) {
        sendMail(activity, activity.getString(R.string.mail_subject_suggestion));
    }

    public static void sendBugReportMail(Activity activity) {
        sendMail(activity, activity.getString(R.string.mail_subject_bug) + " (" + getAppVersionName(activity) + ")");
    }

    private static void sendMail(Activity activity, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Shows a hot news; tapping it opens the app at the news link (SplashActivity gets "link").
     * The image, when it loads, is shown as the big picture. A silent one makes no sound.
     */
    public static void showNewsNotification(Context context, String title, String content, String image, String link, boolean silent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NEWS_CHANNEL,
                    context.getString(R.string.news_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("link", link);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        int id = link.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NEWS_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (!silent) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        try {
            Bitmap picture = Glide.with(context).asBitmap().load(image).submit().get();
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.notify(id, builder.build());
    }
}
