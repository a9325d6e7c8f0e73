/*
 * Shows the call order an app follows: point the engine at the config URL, set defaults and user
 * properties, start remote config, then issue three background fetches (all parameters, one key,
 * one key typed with a default) and block until all have answered before a fast, non-blocking
 * read.
 */
import com.reyun.solar.engine.core.SolarEngine;
import com.reyun.solar.engine.core.SolarEngineConfig;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

// What an app does: args[0] is the remote config URL.
public class Example {
    public static void main(String[] args) throws InterruptedException {
        SolarEngine.getInstance().initialize(new SolarEngineConfig(args[0]));
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        manager.setRemoteDefaultConfig(new JSONArray("[{\"name\":\"coins\",\"value\":5},{\"name\":\"sound\",\"value\":\"on\"}]"));
        manager.setRemoteConfigUserProperties(new JSONObject().put("vip", true));
        manager.rcInitialize();
        // One count per fetch callback below; the callbacks may run on other threads, so without
        // the latch main could print and exit before they answer.
        CountDownLatch answers = new CountDownLatch(3);
        manager.asyncFetchRemoteConfig(all -> {
            System.out.println("all: " + all);
            answers.countDown();
        });
        manager.asyncFetchRemoteConfig("theme", theme -> {
            System.out.println("theme: " + theme);
            answers.countDown();
        });
        manager.asyncFetchRemoteConfig("coins", 0, coins -> {
            System.out.println("coins: " + coins);
            answers.countDown();
        });
        answers.await();
        System.out.println("sound: " + manager.fastFetchRemoteConfig("sound"));
    }
}
