/*
 * Validates remote config inputs, logging the reason and returning false instead of throwing.
 * Properties need only be non-null; the default config array must hold the name/value items that
 * UserDefaultHelper reads, and an empty array passes.
 */
package com.reyun.solar.engine.remoteconfig.util;

import com.reyun.solar.engine.utils.SolarEngineLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCCheckUtil {
    private final static String TAG = "RCCheckUtil";

    public static boolean checkEventProperties(JSONObject eventProperties) {
        return checkNotNull("eventProperties", eventProperties);
    }

    public static boolean checkUserProperties(JSONObject userProperties) {
        return checkNotNull("userProperties", userProperties);
    }

    // Every item must be {"name": non-empty string, "value": ...}.
    public static boolean checkDefaultConfig(JSONArray defaultConfig) {
        if (!checkNotNull("defaultConfig", defaultConfig)) {
            return false;
        }
        for (int i = 0; i < defaultConfig.length(); i++) {
            JSONObject item = defaultConfig.optJSONObject(i);
            // optJSONObject gives null for a non-object item instead of throwing; the instanceof
            // test rejects a missing, null or non-string name; has also accepts a value of JSON
            // null. E.g. [{"name":"sound"}] fails on the missing value.
            if (item == null || !(item.opt("name") instanceof String) || item.getString("name").isEmpty()
                    || !item.has("value")) {
                SolarEngineLogger.error(TAG, "defaultConfig item " + i + " needs a name and a value");
                return false;
            }
        }
        return true;
    }

    private static boolean checkNotNull(String name, Object value) {
        if (value == null) {
            SolarEngineLogger.error(TAG, name + " is null");
            return false;
        }
        return true;
    }
}
