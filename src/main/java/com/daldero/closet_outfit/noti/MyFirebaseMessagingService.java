/*
 * Turns incoming data messages into news notifications, but only when a message has a non-empty
 * link and a hot field equal to 1.
 */
package com.daldero.closet_outfit.noti;

import app.billing.AppUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if(data.containsKey("link") && !data.get("link").isEmpty()) {
            try {
                // A missing or non-numeric hot value makes parseInt throw, and the empty catch
                // drops such a message without a notification.
                int isHot = Integer.parseInt(data.get("hot"));
                if(isHot == 1) {
                    String title = data.get("title");
                    String content = data.get("body");
                    String image = data.get("image");
                    String link = data.get("link");
                    AppUtils.showNewsNotification(getApplicationContext(), title, content, image, link, false);
                }
            } catch (Exception e){}
        }
    }

}
