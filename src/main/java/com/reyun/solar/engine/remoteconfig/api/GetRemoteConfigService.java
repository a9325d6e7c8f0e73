/*
 * Fetches remote config over HTTP on a new thread per request, then answers from the RCFast cache.
 * Each fetch POSTs the current user and event properties as JSON to the configured URL. A 200
 * reply replaces the cached parameters; any failure is logged and leaves them as they were, so the
 * callback still gets cached or default values.
 */
package com.reyun.solar.engine.remoteconfig.api;

import com.reyun.solar.engine.core.SolarEngine;
import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedData;
import com.reyun.solar.engine.remoteconfig.OnRemoteConfigReceivedGenericsData;
import com.reyun.solar.engine.remoteconfig.RCFast;
import com.reyun.solar.engine.remoteconfig.RCGlobal;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;
import com.reyun.solar.engine.utils.SolarEngineLogger;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GetRemoteConfigService {
    private final static String TAG = "GetRemoteConfigService";

    public void requestRemoteConfig(String paramKey, OnRemoteConfigReceivedData callBack) {
        // Adapts the untyped callback with a null default, so the class check is skipped and a
        // missing key answers null.
        requestRemoteConfig(paramKey, null, callBack == null ? null : callBack::onResult);
    }

    // Fetches in the background, then answers through RCFast, also when the fetch failed.
    @SuppressWarnings("unchecked")
    public <V> void requestRemoteConfig(String paramKey, V defaultValue, OnRemoteConfigReceivedGenericsData<V> callBack) {
        new Thread(() -> {
            fetch();
            if (callBack != null) {
                RCFast fast = RCFast.getInstance();
                // The fetch-all key answers with defaults overlaid by fetched values, cast to V
                // unchecked; any other key answers defaultValue when the value is missing or of
                // another class, e.g. default 0 against "on" gives 0.
                callBack.onResult(RemoteConfigManager.PARAM_KEY_FETCH_ALL.equals(paramKey)
                        ? (V) fast.getRemoteConfigValueFast() : fast.getRemoteConfigValueFromKeyFast(paramKey, defaultValue));
            }
        }).start();
    }

    // A failure logs an error and keeps the earlier parameters.
    private void fetch() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SolarEngine.getInstance().getConfig().getRemoteConfigUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject body = new JSONObject()
                    .put("userProperties", RCGlobal.getInstance().getRemoteConfigUserProperties())
                    .put("eventProperties", RCGlobal.getInstance().getRemoteConfigEventProperties());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Anything but 200 goes to the catch, so an error body never reaches the cache.
            if (connection.getResponseCode() != 200) {
                throw new IOException("status " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // The reply replaces the cache whole, so a key the server stops returning falls
                // back to its default, not to its earlier fetched value.
                RCFast.getInstance().setRemoteConfig(new JSONObject(new JSONTokener(in)));
            }
        } catch (Exception e) {
            SolarEngineLogger.error(TAG, "fetch remote config failed: " + e);
        }
    }
}
