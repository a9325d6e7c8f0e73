/*
 * Holds process-wide engine state in one eagerly built singleton: the config passed to initialize,
 * and a switch that disables data reporting, paired with a warning logged once per disable while
 * calls are blocked.
 */
package com.reyun.solar.engine.core;

import com.reyun.solar.engine.utils.SolarEngineLogger;

public class SolarEngine {
    private final static String TAG = "SolarEngine";
    private final static SolarEngine INSTANCE = new SolarEngine();

    private volatile SolarEngineConfig config;
    private volatile boolean dataReportDisabled;
    /**
     * Plain field: read and written only inside the synchronized methods.
     */
    private boolean disabledWarned;

    public static SolarEngine getInstance() {
        return INSTANCE;
    }

    public void initialize(SolarEngineConfig config) {
        this.config = config;
    }

    public SolarEngineConfig getConfig() {
        return config;
    }

    public synchronized void setDataReportDisabled(boolean disabled) {
        dataReportDisabled = disabled;
        // Re-arms the once-only warning, so each new disable logs again.
        disabledWarned = false;
    }

    public boolean isDataReportDisabled() {
        return dataReportDisabled;
    }

    // Warns once after reporting is disabled, not on every blocked call.
    public synchronized void warnDataReportDisabledIfNeeded() {
        if (!disabledWarned) {
            disabledWarned = true;
            SolarEngineLogger.error(TAG, "data report disabled, remote config calls are ignored");
        }
    }
}
