/*
 * Holds remote config session state in one singleton: whether remote config was started, and the
 * user and event properties each fetch posts to the server. The setters swap whole objects, so a
 * fetch sends whichever pair was set last. rcInitialize flags support before starting its
 * background fetch-all.
 */
package com.reyun.solar.engine.remoteconfig;

import com.reyun.solar.engine.remoteconfig.api.GetRemoteConfigService;

import org.json.JSONObject;

public class RCGlobal {
    private final static RCGlobal INSTANCE = new RCGlobal();

    public volatile boolean isSupportRc;
    private volatile JSONObject eventProperties = new JSONObject();
    private volatile JSONObject userProperties = new JSONObject();

    public static RCGlobal getInstance() {
        return INSTANCE;
    }

    // One fetch of all parameters in the background, so the fast reads have the server's values.
    public void rcInitialize() {
        isSupportRc = true;
        // No callback, so the result only refreshes the RCFast cache.
        new GetRemoteConfigService().requestRemoteConfig(RemoteConfigManager.PARAM_KEY_FETCH_ALL, null);
    }

    public void setRemoteConfigEventProperties(JSONObject eventProperties) {
        this.eventProperties = eventProperties;
    }

    public JSONObject getRemoteConfigEventProperties() {
        return eventProperties;
    }

    public void setRemoteConfigUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }

    public JSONObject getRemoteConfigUserProperties() {
        return userProperties;
    }
}
