/*
 * Checks RemoteConfigManager end to end against a local HTTP server serving stubs/params.json,
 * covering fetch-all, keyed, typed and fast reads through start-up, rejected setters, disabled
 * reporting and a stopped server.
 */
import com.reyun.solar.engine.core.SolarEngine;
import com.reyun.solar.engine.core.SolarEngineConfig;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// The singletons are shared, so the cases run in name order, each on the state the earlier left.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteConfigManagerTest {
    private static final RemoteConfigManager manager = RemoteConfigManager.getInstance();
    private static HttpServer server;
    private static SolarEngineConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the engine's URL.
        server = RemoteConfigServer.start(0, "stubs/params.json");
        config = new SolarEngineConfig("http://127.0.0.1:" + server.getAddress().getPort());
        SolarEngine.getInstance().initialize(config);
    }

    /**
     * Turns a callback fetch into a blocking call; get throws TimeoutException if no answer comes
     * within 10 seconds.
     */
    private static Object one(String key) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        manager.asyncFetchRemoteConfig(key, answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static <V> V typed(String key, V defaultValue) throws Exception {
        CompletableFuture<V> answer = new CompletableFuture<>();
        manager.asyncFetchRemoteConfig(key, defaultValue, answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static JSONObject all() throws Exception {
        CompletableFuture<JSONObject> answer = new CompletableFuture<>();
        manager.asyncFetchRemoteConfig(answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void a_fetchBeforeInitializeIsNotSupported() throws Exception {
        // Before rcInitialize every form is expected to answer without server values: null for all
        // and for a key, the given default 7 for a typed read.
        assertNull(all());
        assertNull(one("coins"));
        assertEquals(7, (int) typed("coins", 7));
        assertNull(manager.fastFetchRemoteConfig("coins"));
    }

    @Test
    public void b_initializeThenFastReadTargetedValues() throws Exception {
        manager.setRemoteConfigUserProperties(new JSONObject().put("vip", true));
        manager.setRemoteConfigEventProperties(new JSONObject().put("scene", "shop"));
        manager.setRemoteDefaultConfig(new JSONArray("[{\"name\":\"coins\",\"value\":5},{\"name\":\"sound\",\"value\":\"on\"}]"));
        manager.rcInitialize();
        // rcInitialize fetches in the background, so this polls up to 200 times at 50 ms, about 10
        // seconds, until theme appears.
        for (int i = 0; i < 200 && manager.fastFetchRemoteConfig("theme") == null; i++) {
            Thread.sleep(50);
        }
        // With vip true the served file is expected to give theme dark and bonus 2, and coins 100
        // that overrides the default 5.
        assertEquals("dark", manager.fastFetchRemoteConfig("theme"));
        assertEquals(2, manager.fastFetchRemoteConfig("bonus"));
        assertEquals(100, manager.fastFetchRemoteConfig("coins"));
    }

    @Test
    public void c_asyncFetchForms() throws Exception {
        // toMap compares contents regardless of key order.
        assertEquals(new JSONObject("{\"bonus\":2,\"coins\":100,\"sound\":\"on\",\"theme\":\"dark\"}").toMap(), all().toMap());
        assertEquals("dark", one("theme"));
        assertEquals("on", one("sound"));
        assertEquals(100, (int) typed("coins", 0));
        // A String default against the Integer 100 answers the default, since the classes differ;
        // the next case checks the same with an Integer default against "on".
        assertEquals("none", typed("coins", "none"));
        assertEquals(3, (int) typed("missing", 3));
    }

    @Test
    public void d_fastReadsFallBack() {
        assertEquals("on", manager.fastFetchRemoteConfig("sound"));
        assertNull(manager.fastFetchRemoteConfig("missing"));
        assertEquals("x", manager.fastFetchRemoteConfig("missing", "x"));
        assertEquals(1, (int) manager.fastFetchRemoteConfig("sound", 1));
        assertEquals("on", manager.fastFetchRemoteConfig().get("sound"));
    }

    @Test
    public void e_settersDropInvalidInput() throws Exception {
        manager.setRemoteConfigUserProperties(null);
        manager.setRemoteConfigEventProperties(null);
        manager.setRemoteDefaultConfig(null);
        // Each array breaks one rule: no name, empty name, no value, item not an object; sound
        // still reading on shows none of them replaced the defaults.
        for (String bad : new String[]{"[{\"value\":1}]", "[{\"name\":\"\",\"value\":1}]", "[{\"name\":\"sound\"}]", "[1]"}) {
            manager.setRemoteDefaultConfig(new JSONArray(bad));
        }
        assertEquals("dark", one("theme"));
        assertEquals(2, manager.fastFetchRemoteConfig("bonus"));
        assertEquals("on", manager.fastFetchRemoteConfig("sound"));
        // new properties replace the earlier ones
        manager.setRemoteConfigUserProperties(new JSONObject().put("vip", false));
        // vip false is expected to select light, so each fetch sends the latest user properties.
        assertEquals("light", one("theme"));
    }

    @Test
    public void f_disabledReportingAndAnalyticsBlock() throws Exception {
        SolarEngine.getInstance().setDataReportDisabled(true);
        // With reporting disabled the test expects a typed fetch to answer its default 9, an
        // untyped one null, and even a typed fast read null instead of its default.
        assertEquals(9, (int) typed("coins", 9));
        assertNull(one("coins"));
        assertNull(manager.fastFetchRemoteConfig("coins", 1));
        SolarEngine.getInstance().setDataReportDisabled(false);
        // Analytics off is expected to block fetch-all and the full fast read; switching it back
        // on restores the cached coins 100.
        config.setEnableAnalytics(false);
        assertNull(all());
        assertNull(manager.fastFetchRemoteConfig());
        config.setEnableAnalytics(true);
        assertEquals(100, manager.fastFetchRemoteConfig("coins"));
    }

    @Test
    public void g_serverDownKeepsEarlierValues() throws Exception {
        // stop(0) closes the server without waiting; the failed fetch is expected to keep coins
        // 100 and theme light from the last successful fetch.
        server.stop(0);
        assertEquals(100, one("coins"));
        assertEquals("light", manager.fastFetchRemoteConfig("theme"));
    }
}
