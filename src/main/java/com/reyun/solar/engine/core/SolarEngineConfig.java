/*
 * Carries the remote config endpoint URL, fixed at construction, and an analytics switch that
 * starts on and is volatile so a change made on one thread is seen by others.
 */
package com.reyun.solar.engine.core;

public class SolarEngineConfig {
    private final String remoteConfigUrl;
    private volatile boolean enableAnalytics = true;

    public SolarEngineConfig(String remoteConfigUrl) {
        this.remoteConfigUrl = remoteConfigUrl;
    }

    public String getRemoteConfigUrl() {
        return remoteConfigUrl;
    }

    public boolean isEnableAnalytics() {
        return enableAnalytics;
    }

    public void setEnableAnalytics(boolean enableAnalytics) {
        this.enableAnalytics = enableAnalytics;
    }
}
