package com.altero.pugpig.net.analytics;

import com.adobe.mobile.Config;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Hands the app to the Adobe Mobile library, with assets/ADBMobileConfig.json whose analytics
 * server is the setting adobe_server. Subclasses send their events through the library.
 */
public class AdobeMobileAnalytics extends KGAnalyticsContext {

    @Override
    public Object init(Dictionary params) {
        try (InputStream in = Application.assets().open("ADBMobileConfig.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            config.getJSONObject("analytics").put("server", AppDelegate.setting("adobe_server"));
            Config.overrideConfigStream(new ByteArrayInputStream(config.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            PPLog.Log("AdobeMobileAnalytics: %s", e);
        }
        Config.setContext(Application.context());
        Config.setDebugLogging(PPConfig.isDevelopmentMode());
        return super.init(params);
    }
}
