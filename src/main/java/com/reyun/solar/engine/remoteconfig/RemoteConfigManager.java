/*
 * Acts as a single, process-wide entry point for remote configuration. Each synchronized public
 * method first runs the same gate, which drops the call when SolarEngine reports that data
 * reporting is disabled or the config has analytics turned off. Fetch methods then also require
 * the support flag in RCGlobal. Calls that pass are handed off: async fetches build a new
 * GetRemoteConfigService per request, fast fetches read synchronously through RCFast, and setters
 * validate their input with RCCheckUtil before storing it in RCGlobal or UserDefaultHelper.
 * Because these methods all lock the one instance, they never run concurrently.
 */
package com.reyun.solar.engine.remoteconfig;

import com.reyun.solar.engine.core.SolarEngine;
import com.reyun.solar.engine.remoteconfig.api.GetRemoteConfigService;
import com.reyun.solar.engine.remoteconfig.flow.UserDefaultHelper;
import com.reyun.solar.engine.remoteconfig.util.RCCheckUtil;
import com.reyun.solar.engine.utils.SolarEngineLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigManager {
    private final static String TAG = "RemoteConfigManager";

    /**
     * The all-config async fetch passes this in place of a real key, together with an empty
     * JSONObject as the default value.
     */
    public final static String PARAM_KEY_FETCH_ALL = "se_param_key_fetch_all";

    /**
     * Guards rcInitialize. It becomes true on the first call that passes the gate, and nothing in
     * this class resets it.
     */
    private boolean isInitSuccess;

    /**
     * Holder idiom: the instance is created when ClassHolder is first loaded, and JVM class
     * initialization makes this thread-safe without explicit locking.
     */
    public static RemoteConfigManager getInstance() {
        return ClassHolder.REMOTE_CONFIG_MANAGER;
    }

    public static final class ClassHolder {
        private static final RemoteConfigManager REMOTE_CONFIG_MANAGER = new RemoteConfigManager();

        private ClassHolder() {
        }
    }

    private RemoteConfigManager() {
        isInitSuccess = false;
    }

    /**
     * Used when a single-key request is refused, so the caller still receives exactly one
     * callback, with null, instead of never hearing back. A null callback is skipped.
     */
    private void notifyBlockedAsyncCallback(OnRemoteConfigReceivedData callback) {
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Generic variant for the defaulted fetch and the all-config fetch. It returns the caller's
     * default, and the all-config fetch passes null here.
     */
    private <V> void notifyBlockedAsyncCallback(OnRemoteConfigReceivedGenericsData<V> callback, V defaultValue) {
        if (callback != null) {
            callback.onResult(defaultValue);
        }
    }

    /**
     * Returns true when the call must be dropped. The disabled-reporting check runs first so that
     * its warning helper fires. Only after that is the analytics flag read, and a null config
     * counts as allowed. apiName appears only in the debug message.
     */
    private boolean shouldBlockRemoteConfigApi(String apiName) {
        if (SolarEngine.getInstance().isDataReportDisabled()) {
            SolarEngine.getInstance().warnDataReportDisabledIfNeeded();
            return true;
        }
        if (SolarEngine.getInstance().getConfig() != null
                && !SolarEngine.getInstance().getConfig().isEnableAnalytics()) {
            SolarEngineLogger.debug(TAG, apiName + " ignored because remote config disabled by enableAnalytics=false");
            return true;
        }
        return false;
    }


    /**
     * 主动异步获取所有远程配置
     *
     * @param callBack OnRemoteConfigReceivedGenericsData.onResult回调 :
     *                 正常时获取所有远程参数对象；被拦截或不支持时为Null。
     */
    public synchronized void asyncFetchRemoteConfig(OnRemoteConfigReceivedGenericsData<JSONObject> callBack) {
        if (shouldBlockRemoteConfigApi("asyncFetchRemoteConfig")) {
            notifyBlockedAsyncCallback(callBack, null);
            return;
        }
        // The support check follows the gate, so a blocked call never logs the unsupported error.
        // Either path gives the callback the same null fallback.
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            notifyBlockedAsyncCallback(callBack, null);
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,asyncFetchRemoteConfig:callBack = " + callBack);
        // The all-config request goes through the keyed service call, using the sentinel key and
        // an empty JSONObject as the default value.
        new GetRemoteConfigService().requestRemoteConfig(PARAM_KEY_FETCH_ALL, new JSONObject(), callBack);
    }


    /**
     * 主动异步获取远程单个配置
     *
     * @param paramKey 参数key
     * @param callBack OnRemoteConfigReceivedData.onResult回调 :
     *                 正常时获取远程参数value；
     *                 可能是Null，获取失败。
     */
    public synchronized void asyncFetchRemoteConfig(String paramKey, OnRemoteConfigReceivedData callBack) {
        if (shouldBlockRemoteConfigApi("asyncFetchRemoteConfig")) {
            notifyBlockedAsyncCallback(callBack);
            return;
        }
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            notifyBlockedAsyncCallback(callBack);
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,asyncFetchRemoteConfig:paramKey = " + paramKey);
        // No default is supplied, so what onResult receives on failure depends on the service. The
        // javadoc notes that it may be null.
        new GetRemoteConfigService().requestRemoteConfig(paramKey, callBack);
    }


    /**
     * 主动异步获取远程单个配置
     *
     * @param paramKey     参数key
     * @param defaultValue 默认值
     * @param callBack     OnRemoteConfigReceivedGenericsData<>.onResult回调 :
     *                     正常时获取远程参数value；
     *                     被拦截或不支持时为defaultValue。
     */
    public synchronized <V> void asyncFetchRemoteConfig(String paramKey, V defaultValue, OnRemoteConfigReceivedGenericsData<V> callBack) {
        if (shouldBlockRemoteConfigApi("asyncFetchRemoteConfig")) {
            notifyBlockedAsyncCallback(callBack, defaultValue);
            return;
        }
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            notifyBlockedAsyncCallback(callBack, defaultValue);
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,asyncFetchRemoteConfig:paramKey = " + paramKey + ",defaultValue=" + defaultValue);
        // The caller's default is forwarded along with the key and callback, in contrast to the
        // keyless variant above.
        new GetRemoteConfigService().requestRemoteConfig(paramKey, defaultValue, callBack);
    }


    /**
     * 初始化完成后直接获取远程单个配置
     *
     * @param paramKey 要获取的key
     * @return 获取远程参数value；
     * 可能是Null，获取失败。
     */
    public synchronized Object fastFetchRemoteConfig(String paramKey) {
        if (shouldBlockRemoteConfigApi("fastFetchRemoteConfig")) {
            return null;
        }
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            return null;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,fastFetchRemoteConfig:paramKey = " + paramKey);

        // Reads synchronously from RCFast, so the result reflects what it holds at this moment. A
        // call made before rcInitialize is not rejected here.
        return RCFast.getInstance().getRemoteConfigValueFromKeyFast(paramKey);
    }


    /**
     * 初始化完成后直接获取远程单个配置
     *
     * @param paramKey     要获取的key
     * @param defaultValue 默认值
     * @return 正常时获取远程参数value；
     * 被拦截或不支持时为Null。
     */
    public synchronized <V> V fastFetchRemoteConfig(String paramKey, V defaultValue) {
        if (shouldBlockRemoteConfigApi("fastFetchRemoteConfig")) {
            return null;
        }
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            return null;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,fastFetchRemoteConfig:paramKey = " + paramKey + ",defaultValue=" + defaultValue);

        // defaultValue is forwarded to RCFast together with the key.
        return RCFast.getInstance().getRemoteConfigValueFromKeyFast(paramKey, defaultValue);
    }


    /**
     * 初始化完成后直接获取远程全部配置
     *
     * @return 获取远程所有参数
     */
    public synchronized JSONObject fastFetchRemoteConfig() {
        if (shouldBlockRemoteConfigApi("fastFetchRemoteConfig")) {
            return null;
        }
        if (!RCGlobal.getInstance().isSupportRc) {
            SolarEngineLogger.error(TAG, "SolarEngineSDK Version:1.3.3,not support remote config!");
            return null;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,fastFetchRemoteConfig！");
        // Returns a whole-config snapshot from RCFast. Blocked or unsupported calls get null
        // instead, so callers must check for it.
        return RCFast.getInstance().getRemoteConfigValueFast();
    }


    /**
     * 初始化
     */
    public synchronized void rcInitialize() {
        if (shouldBlockRemoteConfigApi("rcInitialize")) {
            return;
        }
        // This check runs after the gate, so a call blocked while reporting is off does not use up
        // the one-time initialization, and a later call can still initialize.
        if (isInitSuccess) {
            SolarEngineLogger.error(TAG, "repeat call rcInitialize");
            return;
        }
        // The flag is set before handing off to RCGlobal, and nothing here clears it, so every
        // later call takes the repeat-call branch.
        isInitSuccess = true;
        RCGlobal.getInstance().rcInitialize();
    }


    /**
     * 添加远程配置前筛选所使用的事件属性
     *
     * @param eventProperties 自定义属性JSONObject对象
     */
    public synchronized void setRemoteConfigEventProperties(JSONObject eventProperties) {
        if (shouldBlockRemoteConfigApi("setRemoteConfigEventProperties")) {
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,setRemoteConfigEventProperties:eventProperties = " + eventProperties);
        // Properties reach RCGlobal only when RCCheckUtil accepts them. Rejected input is dropped
        // without a log here, and previously stored properties are left untouched. Unlike the
        // fetches, no support-flag check is made.
        if (RCCheckUtil.checkEventProperties(eventProperties)) {
            RCGlobal.getInstance().setRemoteConfigEventProperties(eventProperties);
        }
    }


    /**
     * 添加远程配置前筛选所使用的用户属性
     *
     * @param userProperties 用户属性JSONObject对象
     */
    public synchronized void setRemoteConfigUserProperties(JSONObject userProperties) {
        if (shouldBlockRemoteConfigApi("setRemoteConfigUserProperties")) {
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,setRemoteConfigUserProperties:userProperties = " + userProperties);
        // Follows the same pattern as the event properties: the user properties are stored only
        // when RCCheckUtil accepts them.
        if (RCCheckUtil.checkUserProperties(userProperties)) {
            RCGlobal.getInstance().setRemoteConfigUserProperties(userProperties);
        }
    }


    /**
     * 设置远程配置的默认返回值
     *
     * @param defaultConfig 默认返回值
     */
    public synchronized void setRemoteDefaultConfig(JSONArray defaultConfig) {
        if (shouldBlockRemoteConfigApi("setRemoteDefaultConfig")) {
            return;
        }
        SolarEngineLogger.debug(TAG, "SolarEngineSDK Version:1.3.3,setRemoteDefaultConfig:defaultConfig = " + defaultConfig);
        // Defaults are stored in UserDefaultHelper rather than RCGlobal, after the same kind of
        // validation. A failed check leaves any earlier defaults in place.
        if (RCCheckUtil.checkDefaultConfig(defaultConfig)) {
            UserDefaultHelper.getInstance().setRemoteDefaultConfig(defaultConfig);
        }
    }
}
