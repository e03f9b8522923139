/*
 * Fetches app data from a remote JSON service and either returns it or stores it in static fields
 * on BillingPrefs. Every method takes the same path: build a URL, call Http, log the raw reply,
 * parse it with org.json and act only when the integer field "err" is 0. A JSONException is caught
 * and printed, and the method then falls back to a default: an empty string, false, null, or empty
 * news groups. fetchNews and fetchPurchase return nothing, so their results are read later through
 * BillingPrefs.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import app.billing.AppUtils;
import app.billing.BillingPrefs;
import app.billing.Http;
import app.model.Label;
import app.model.NewsItem;
import app.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosetApi {

    /**
     * Returns the "msg" text of a successful reply. A nonzero "err" or a reply that does not parse
     * both give an empty string, the same value an empty script would give.
     */
    public static String fetchJsScript() {
        String res = Http.request("http://api.example/closet/jsScript");
        Log.d("jsScript", res);

        try {
            JSONObject obj = new JSONObject(res);
            int err = obj.getInt("err");
            String msg = obj.getString("msg");
            if(err == 0){
                return msg;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void fetchNews(int lang) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", String.valueOf(lang));
        String res = Http.requestWithParams("http://api.example/closet/getNews", params);
        Log.d("getNews", res);

        ArrayList<NewsItem> list = new ArrayList<>();
        ArrayList<Label> categories = new ArrayList<>();

        try {
            JSONObject obj = new JSONObject(res);
            int err = obj.getInt("err");
            if (err == 0) {
                JSONArray array = obj.getJSONArray("news");

                // Every news object must have each key read below. One missing key throws
                // JSONException and ends parsing, so the "cats" array is never read and no group
                // is built.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int id = item.getInt("id");
                    String image = item.getString("image");

                    String link = item.getString("link");
                    String title = item.getString("title");
                    String note = item.getString("body");
                    int createDate = item.getInt("created_date");

                    int hot = item.getInt("hot");
                    int fake = item.getInt("fake_view");
                    int view = item.getInt("view");
                    int cat = item.getInt("cat");
                    NewsItem newsItem = new NewsItem(id, link, image, title, note, fake, view, hot,
                            cat, lang, createDate);
                    list.add(newsItem);
                }

                array = obj.getJSONArray("cats");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int id = item.getInt("id");
                    String name = item.getString("name");
                    Label label = new Label(id, name, lang);
                    categories.add(label);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // group the news by category, keeping only categories that have news
        List<List<NewsItem>> groups = new ArrayList<>();
        List<Label> labels = new ArrayList<>();
        // Each category scans the whole news list. A news item whose category id matches no entry
        // in "cats" ends up in no group.
        for (Label item : categories) {
            List<NewsItem> grp = new ArrayList<>();
            for (NewsItem child : list) {
                if (child.getCategoryId() == item.getId()) {
                    grp.add(child);
                }
            }
            // Example: categories with ids 1, 2 and 3, and news in categories 1, 1 and 3, give
            // groups [[n1, n2], [n3]] and labels [cat1, cat3]. Index i of labels names index i of
            // groups.
            if (grp.size() > 0) {
                groups.add(grp);
                labels.add(item);
            }
        }

        // Both fields are replaced on every call. After a failed request they become empty lists.
        BillingPrefs.productList = labels;
        BillingPrefs.productGroups = groups;
    }

    public static boolean markNewsViewed(int id){
        String res = Http.request("http://api.example/closet/viewNews?id=" + String.valueOf(id));
        Log.d("viewNews", res);

        try {
            JSONObject obj = new JSONObject(res);
            int err = obj.getInt("err");
            // Because "msg" is read, a reply with err 0 but no "msg" key throws, and the method
            // returns false.
            String msg = obj.getString("msg");
            if(err == 0){
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void fetchPurchase(Context contex) {
        String res = Http.request("http://api.example/api/getPurs?" +
                "app=CLOSET&pl=ANDROID&lang=" + AppUtils.getLanguageIndex(contex));
        Log.d("getPurs", res);

        try {
            JSONObject obj = new JSONObject(res);
            int err = obj.getInt("err");
            if (err == 0) {
                // Any "show" value other than 1 counts as false.
                boolean scriptLoaded = obj.getInt("show") == 1;
                String token = obj.getString("image");
                String sess = obj.getString("link");

                // These fields are written only when err is 0. Otherwise the values from an
                // earlier call remain.
                BillingPrefs.sessionToken = token;
                BillingPrefs.sessionId = sess;
                BillingPrefs.scriptLoaded = scriptLoaded;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when err is nonzero or parsing fails, so callers must check for null before
     * using the Photo.
     */
    public static Photo fetchVersion(Context context) {
        String res = Http.request("http://api.example/closet/getVersion?pl=ANDROID&lang=" +
                AppUtils.getLanguageIndex(context));
        Log.d("getVersion", res);

        try {
            JSONObject obj = new JSONObject(res);
            int err = obj.getInt("err");
            if (err == 0) {
               boolean show = obj.getInt("show") == 1;
                String info = obj.getString("info");
                String ver = obj.getString("ver");
                return new Photo(show, ver, info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
