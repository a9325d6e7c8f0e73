/*
 * Keeps default parameter values as a name-to-value object, which RCFast consults for keys the
 * server did not return.
 */
package com.reyun.solar.engine.remoteconfig.flow;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDefaultHelper {
    private final static UserDefaultHelper INSTANCE = new UserDefaultHelper();

    // name -> default value, replaced as a whole
    private volatile JSONObject remoteDefaultConfig = new JSONObject();

    public static UserDefaultHelper getInstance() {
        return INSTANCE;
    }

    public void setRemoteDefaultConfig(JSONArray defaultConfig) {
        JSONObject defaults = new JSONObject();
        for (int i = 0; i < defaultConfig.length(); i++) {
            JSONObject item = defaultConfig.getJSONObject(i);
            defaults.put(item.getString("name"), item.get("value"));
        }
        // Published only after the loop, so readers see the old or the new map whole; a malformed
        // item throws before the swap, and a repeated name keeps its last value.
        remoteDefaultConfig = defaults;
    }

    public JSONObject getRemoteDefaultConfig() {
        return remoteDefaultConfig;
    }
}
