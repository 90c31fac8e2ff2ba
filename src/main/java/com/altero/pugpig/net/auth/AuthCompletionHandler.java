package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * Gets credentials (a user id and password, or custom header values) or an error.
 */
public interface AuthCompletionHandler {
    void run(String identifier, String userID, String password, Dictionary customParams, AuthError error);
}
