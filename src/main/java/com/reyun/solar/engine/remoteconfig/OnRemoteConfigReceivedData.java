/*
 * Receives a remote config result as a plain Object, which may be null.
 */
package com.reyun.solar.engine.remoteconfig;

public interface OnRemoteConfigReceivedData {
    void onResult(Object data);
}
