/*
 * Stand-in for Facebook's deferred app links (see FacebookSdk): with no Facebook app here there
 * is never a deferred link, so the handler gets null.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private Uri targetUri;

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
