/*
 * Firebase messaging helpers: one logs the device's instance token once the asynchronous lookup
 * finishes, the other puts the device on the news topic for the current app language.
 */
package com.daldero.closet_outfit.noti;

import android.content.Context;
import android.util.Log;

import app.billing.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationHelper {

    /**
     * Logs the token under the NOTI tag on success, or the failure cause otherwise; nothing is
     * returned to the caller.
     */
    public static void logInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.d("NOTI", "getInstanceId failed", task.getException());
                } else {

                    Log.d("NOTI", task.getResult().getToken());
                }
            }
        });

    }

    // Keeps only the news topic that matches the app language subscribed
    public static void subscribeToNewsTopic(Context context){
        String topic;
        int langCode = AppUtils.getLanguageIndex(context);
        // Language index 1 selects News; every other index, including unexpected ones, falls back
        // to NewsEN.
        if (langCode == 1)
            topic = "News";
        else
            topic = "NewsEN";
        // Leaving both topics before subscribing means repeated calls or a language switch need no
        // record of which topic was joined before.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("News");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NewsEN");
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
}
