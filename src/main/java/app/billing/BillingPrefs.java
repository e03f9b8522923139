/*
 * Holds app-wide static values and wraps reads and writes of ints and strings in the private
 * preferences file "CLOSET_ref". Missing keys read back as "" or 0. initialize sets defaults,
 * loads the cached script text, then refreshes it on a background thread through ClosetApi.
 * loadData runs ClosetApi.fetchPurchase on a background thread and then calls the callback from
 * that thread.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.ClosetApi;
import app.model.Category;
import app.model.Label;
import app.model.NewsItem;

import com.daldero.closet_outfit.R;

import java.util.List;

public class BillingPrefs {
    public interface CompletionCallback {
        void onComplete();
    }

    public static String scriptSource = "";

    public static boolean scriptLoaded = false;

    public static Category brandConfig;

    public static List<List<NewsItem>> productGroups;

    public static List<Label> productList;



    /**
     * Returns "" when the preferences object is null or the key is absent.
     */
    public static String getString(Context context, String ref) {
        SharedPreferences prefs = context.getSharedPreferences("CLOSET_ref", Context.MODE_PRIVATE);
        if (prefs == null)
            return "";
        return prefs.getString(ref, "");
    }

    public static void putString(Context context, String ref, String value) {
        SharedPreferences prefs = context.getSharedPreferences("CLOSET_ref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(ref, value);
            // apply writes to disk in the background, but the new value is readable through
            // getString right away.
            editor.apply();
        }
    }

    public static int getInt(Context context, String ref) {
        SharedPreferences prefs = context.getSharedPreferences("CLOSET_ref", Context.MODE_PRIVATE);
        if (prefs == null)
            return 0;
        return prefs.getInt(ref, 0);
    }

    public static void putInt(Context context, String ref, int value) {
        SharedPreferences prefs = context.getSharedPreferences("CLOSET_ref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt(ref, value);
            editor.apply();
        }
    }

    public static void initialize(Context context) {
        // Called on each initialize, so the brand and colour reset to these defaults every time.
        brandConfig = new Category(0, context.getString(R.string.normal_brand));
        themeColor = "#FFCCCC";
        scriptSource = getString(context, "jscript");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field takes the fetched text even when it is empty, while the stored copy is
                // replaced only by non-empty text, so an empty result keeps the cached script for
                // the next initialize.
                scriptSource = ClosetApi.fetchJsScript();
                if (!scriptSource.isEmpty())
                    putString(context, "jscript", scriptSource);
            }
        }).start();
    }

    public static void loadData(Context context, final CompletionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClosetApi.fetchPurchase(context);
                // Runs on the worker thread, not the main thread, so a callback that touches views
                // has to post back to the UI thread.
                callback.onComplete();
            }
        }).start();
    }

    public static String sessionToken = "";
    public static String sessionId = "";

    public static String themeColor = "";
}
