/*
 * Logs the Firebase messaging token and subscribes the device to two fixed topics. The no-argument
 * init delegates to init(options), which ignores its options and returns this provider.
 */
package com.altero.pugpig.net.pushnotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;

public class KGFirebasePushNotificationProvider implements KGPushProvider {

    public KGFirebasePushNotificationProvider() {
    }

    @Override
    public Object init(){
        return init(null);
    }

    @Override
    public Object init(Dictionary options) {
        PPLog.Log("KGFirebasePushNotificationProvider: Token: " + FirebaseInstanceId.getInstance().getToken());

        // Topic names must match the topics the server publishes to, or no messages arrive.
        FirebaseMessaging.getInstance().subscribeToTopic("contentpushes");
        FirebaseMessaging.getInstance().subscribeToTopic("Android");

        return this;
    }

    @Override
    public void didReceiveNotification(Dictionary info) {

    }
}
