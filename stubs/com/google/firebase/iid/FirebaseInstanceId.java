/*
 * Stand-in for Firebase instance ids (an AAR needing Google Play services): without Google Play
 * services no token is issued, so getToken gives null.
 */
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
