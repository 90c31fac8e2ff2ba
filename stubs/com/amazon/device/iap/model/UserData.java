/*
 * Stand-in for the Amazon in-app purchasing API's user (see PurchasingService).
 */
package com.amazon.device.iap.model;

public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
