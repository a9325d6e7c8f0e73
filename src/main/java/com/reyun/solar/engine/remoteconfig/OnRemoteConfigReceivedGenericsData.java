/*
 * Receives a remote config result typed as V, which may be null.
 */
package com.reyun.solar.engine.remoteconfig;

public interface OnRemoteConfigReceivedGenericsData<V> {
    void onResult(V data);
}
