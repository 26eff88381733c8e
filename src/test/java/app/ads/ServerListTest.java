/*
 * Exercises ServerList.loadServers against the stub server. The tests check which hosts are asked
 * for server.ashx and in what order, whether the list becomes ready, and how getSetting answers,
 * either from loaded settings or, before a load, from the JSON saved under "server_setting". load
 * waits for exactly one callback, which is recorded in outcome, and the tests compare outcome and
 * the request log afterwards.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.ApiServer;

/** ServerList against the stub API server: the first host, the fallback, both hosts failing, saved settings. */
public class ServerListTest extends StubServerBase {
    /**
     * Each test gets a new instance, so outcome starts empty and load's wait ends at the first
     * entry added.
     */
    private final List<String> outcome = new ArrayList<>();

    private void load() throws InterruptedException {
        ServerList.getInstance().loadServers(new ServerList.ServerListCallback() {
            @Override
            public void onSuccess() {
                outcome.add("ok");
            }

            @Override
            public void onFailure(String error) {
                outcome.add("failed " + error);
            }
        });
        await(() -> !outcome.isEmpty());
    }

    /**
     * Host plus target of every request the server logged, in arrival order.
     */
    private static List<String> asked() {
        return server.log().stream().map(r -> r.host() + r.target()).toList();
    }

    @Test
    public void loadsHostsAndSettingsFromFirstHost() throws Exception {
        // The three values come back as adNetwork, adNativeBannerId and adNativeRectangleId, as
        // the asserts below show.
        server.setAds("TradPlusAD", "native-banner", "");
        load();

        assertEquals(List.of("ok"), outcome);
        assertEquals(List.of("apit1.service.example/server.ashx"), asked());
        // The list request carries api value 6, unlike the page requests in HttpHelperTest, which
        // carry the 1 they were given.
        assertEquals("6", server.log().get(0).api());
        assertEquals("Race668 stand-in", server.log().get(0).authorization());
        ServerList list = ServerList.getInstance();
        assertTrue(list.ready);
        assertEquals("TradPlusAD", list.getSetting("adNetwork", "ADMOB"));
        assertEquals("native-banner", list.getSetting("adNativeBannerId", "-"));
        // An empty id is kept as empty rather than replaced by the caller's default "-".
        assertEquals("", list.getSetting("adNativeRectangleId", "-"));
        // Either host may become the server URL, so both are accepted.
        assertTrue(List.of("https://apit1.service.example/", "https://apit2.service.example/").contains(list.getServerUrl()));
        // The answered settings are saved as JSON under "server_setting", where getSetting reads
        // them before a later load.
        assertTrue(PrefStore.getInstance().getString("server_setting", "").contains("\"adNetwork\":\"TradPlusAD\""));

        // once loaded, a new call answers at once without asking again
        load();
        assertEquals(List.of("ok", "ok"), outcome);
        assertEquals(1, server.log().size());
    }

    @Test
    public void fallsBackToSecondHostWhenFirstFails() throws Exception {
        server.setDown(ApiServer.HOST1, true);
        load();

        assertEquals(List.of("ok"), outcome);
        // each host is asked twice at most: HttpHelper retries an error once
        assertEquals(List.of("apit1.service.example/server.ashx", "apit1.service.example/server.ashx",
                "apit2.service.example/server.ashx"), asked());
        // Only the second host answered, so it is the server URL, and the reset server's settings
        // name ADMOB.
        assertEquals("https://apit2.service.example/", ServerList.getInstance().getServerUrl());
        assertEquals("ADMOB", ServerList.getInstance().getSetting("adNetwork", "-"));
    }

    @Test
    public void reportsFailureWhenBothHostsFail() throws Exception {
        server.setDown(ApiServer.HOST1, true);
        server.setDown(ApiServer.HOST2, true);
        load();

        assertEquals(1, outcome.size());
        // The outcome text doubles as the assertion message, so a wrong result shows what was
        // reported.
        assertTrue(outcome.get(0), outcome.get(0).startsWith("failed "));
        assertEquals(List.of("apit1.service.example/server.ashx", "apit1.service.example/server.ashx",
                "apit2.service.example/server.ashx", "apit2.service.example/server.ashx"), asked());
        // ready stays false when both hosts fail.
        assertFalse(ServerList.getInstance().ready);
    }

    @Test
    public void readsSavedSettingsUntilLoaded() throws Exception {
        // Nothing saved yet, so the caller's default comes back.
        assertEquals("ADMOB", ServerList.getInstance().getSetting("adNetwork", "ADMOB"));
        PrefStore.getInstance().putString("server_setting", "{\"adNetwork\":\"TradPlusAD\"}");
        assertEquals("TradPlusAD", ServerList.getInstance().getSetting("adNetwork", "ADMOB"));
        // A key absent from the saved JSON falls back to the default.
        assertEquals("-", ServerList.getInstance().getSetting("adBannerId", "-"));

        // After a load, the answered settings replace the saved ones: ADMOB and the banner id from
        // the reset server.
        load();
        assertEquals("ADMOB", ServerList.getInstance().getSetting("adNetwork", "-"));
        assertEquals("admob-banner", ServerList.getInstance().getSetting("adBannerId", "-"));
    }

    @Test
    public void anAnswerWithoutSettingsLoadsWithTheDefaults() throws Exception {
        // A null network makes the answer carry no settings; loading still succeeds, and
        // getSetting falls back to its default.
        server.setAds(null, "", "");
        load();

        assertEquals(List.of("ok"), outcome);
        assertTrue(ServerList.getInstance().ready);
        assertEquals("ADMOB", ServerList.getInstance().getSetting("adNetwork", "ADMOB"));
    }
}
