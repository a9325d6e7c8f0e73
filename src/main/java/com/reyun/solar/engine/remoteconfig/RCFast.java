package com.reyun.solar.engine.remoteconfig;

import com.reyun.solar.engine.remoteconfig.flow.UserDefaultHelper;

import org.json.JSONObject;

public class RCFast {
    private final static RCFast INSTANCE = new RCFast();

    // parameters of the last successful fetch
    private volatile JSONObject remoteConfig = new JSONObject();

    public static RCFast getInstance() {
        return INSTANCE;
    }

    public void setRemoteConfig(JSONObject remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    // The fetched value, else the default, else null.
    public Object getRemoteConfigValueFromKeyFast(String key) {
        Object value = remoteConfig.opt(key);
        return value != null ? value : UserDefaultHelper.getInstance().getRemoteDefaultConfig().opt(key);
    }

    // defaultValue also where the value found is not of its class.
    @SuppressWarnings("unchecked")
    public <V> V getRemoteConfigValueFromKeyFast(String key, V defaultValue) {
        Object value = getRemoteConfigValueFromKeyFast(key);
        if (value == null || defaultValue != null && !defaultValue.getClass().isInstance(value)) {
            return defaultValue;
        }
        return (V) value;
    }

    // All defaults overlaid by the fetched values.
    public JSONObject getRemoteConfigValueFast() {
        JSONObject all = new JSONObject();
        for (JSONObject source : new JSONObject[]{UserDefaultHelper.getInstance().getRemoteDefaultConfig(), remoteConfig}) {
            for (String key : source.keySet()) {
                all.put(key, source.get(key));
            }
        }
        return all;
    }
}
