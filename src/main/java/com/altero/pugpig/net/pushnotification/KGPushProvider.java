/*
 * A push service, set up through one of its init methods and then handed the data of each
 * notification received.
 */
package com.altero.pugpig.net.pushnotification;

import com.altero.pugpig.util.Dictionary;

/**
 * A push notification service.
 */
public interface KGPushProvider {
    Object init();

    Object init(Dictionary options);

    void didReceiveNotification(Dictionary info);
}
