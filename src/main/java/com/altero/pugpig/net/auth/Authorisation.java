package com.altero.pugpig.net.auth;

/**
 * Decides which products the user has and gets the credentials that open them.
 */
public interface Authorisation {

    /**
     * The change that a KGAuthChangeNotification reports.
     */
    enum ChangeType {
        error
    }

    boolean hasPurchasedProductIdentifier(String identifier);

    void requestCredentialsForProductIdentifier(String identifier, AuthCompletionHandler completion);

    String key();

    /**
     * Null while not yet known.
     */
    Boolean storeIsAvailable();
}
