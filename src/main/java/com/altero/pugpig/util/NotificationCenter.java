/*
 * Static registry of {observer, method name, notification name, sender filter} entries.
 * postNotification copies the matching entries under the class lock and calls them only after
 * releasing it, so an observer may add or remove registrations during delivery. Each match
 * receives userInfo through Dispatch.performSelector; an observer registered twice is called
 * twice.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;

/**
 * Delivers named notifications, on the poster's thread, to observer methods found by name.
 */
public class NotificationCenter {

    private static final ArrayList<Object[]> observers = new ArrayList<>();

    /**
     * A null object observes the notification from any sender.
     */
    public static synchronized void addObserver(Object observer, String methodName, String notificationName, Object object) {
        observers.add(new Object[]{observer, methodName, notificationName, object});
    }

    public static synchronized void removeObserver(Object observer) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            // Compared by identity and walked backwards so removals skip nothing; every
            // registration of the observer is dropped.
            if (observers.get(i)[0] == observer) {
                observers.remove(i);
            }
        }
    }

    public static void postNotification(String notificationName, Object sender, Dictionary userInfo) {
        ArrayList<Object[]> matching = new ArrayList<>();
        synchronized (NotificationCenter.class) {
            for (Object[] o : observers) {
                if (o[2].equals(notificationName) && (o[3] == null || o[3] == sender)) {
                    matching.add(o);
                }
            }
        }
        for (Object[] o : matching) {
            Dispatch.performSelector(o[0], (String) o[1], userInfo);
        }
    }
}
