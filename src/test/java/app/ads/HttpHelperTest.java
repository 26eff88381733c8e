/*
 * Drives HttpHelper's GET and POST against the stub server and checks two things: the order of
 * callbacks seen by a recording Calls, and what the server logged. Each test starts from a reset
 * server and no server list, so relative paths go to the first host until a list is loaded. get
 * runs one request through to its finish by pumping the main looper.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.hk43420.race668.libs.JNIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stub.ApiServer;

/** HttpHelper's answers through the stub API server: success, no update, message, the retry, a post, paths and URLs. */
public class HttpHelperTest extends StubServerBase {

    /**
     * Sends one GET and waits until "finish" is recorded, which every outcome in these tests ends
     * with; the 1 is what the server reports as the request's api value, checked below.
     */
    private static Calls get(String url) throws InterruptedException {
        Calls calls = new Calls();
        new HttpHelper().getHttp(url, 1, calls);
        await(calls::finished);
        return calls;
    }

    @Test
    public void pageIsSuccessThenNoUpdateUntilItsDataChanges() throws Exception {
        Calls first = get("wpodd.ashx?raceid=20261216-3&");
        assertEquals(List.of("start", "success", "finish"), first.calls);
        assertEquals(10, first.json.getJSONArray("rows").length());
        // This stamp is sent back as the timestamp parameter, and the server answers noUpdate
        // while its data is unchanged.
        String stamp = first.json.getString("timestamp");
        // log() lists requests in arrival order; after the reset this request is its only entry.
        ApiServer.Request request = server.log().get(0);
        // The target keeps the path exactly as passed, trailing "&" included, so HttpHelper adds
        // nothing to it.
        assertEquals("/wpodd.ashx?raceid=20261216-3&", request.target());
        assertEquals("1", request.api());
        assertEquals(JNIHelper.e(), request.authorization());

        assertEquals(List.of("start", "noUpdate", "finish"), get("wpodd.ashx?raceid=20261216-3&timestamp=" + stamp).calls);

        // bump marks the meeting's data as changed, so the same old stamp now earns a full success
        // with a new stamp.
        server.bump("meetings/20261216");
        Calls changed = get("wpodd.ashx?raceid=20261216-3&timestamp=" + stamp);
        assertEquals(List.of("start", "success", "finish"), changed.calls);
        assertNotEquals(stamp, changed.json.getString("timestamp"));
    }

    @Test
    public void messageForUnknownRace() throws Exception {
        // An unknown race comes back through onMessage with the server's text, not as an error.
        assertEquals(List.of("start", "message 找不到此賽事", "finish"), get("raceinfo.ashx?raceid=20261216-9&").calls);
    }

    @Test
    public void errorIsRetriedOnceBeforeTheCallerHearsOfIt() throws Exception {
        // failNext(1) fails only the next request. The retry succeeds, so the caller sees a second
        // start but never an error, and the server logs two requests.
        server.failNext(1);
        assertEquals(List.of("start", "start", "success", "finish"), get("status.ashx?raceid=20261216-1").calls);
        assertEquals(2, server.log().size());

        // With two failures the retry fails too, and the error reaches the caller; the log grows
        // from 2 to 4.
        server.failNext(2);
        assertEquals(List.of("start", "start", "error", "finish"), get("status.ashx?raceid=20261216-1").calls);
        assertEquals(4, server.log().size());
    }

    /** Two requests on one helper: one answered while the other's error is still hidden. */
    @Test
    public void eachRequestOnAHelperIsRetriedAndAnsweredOnItsOwn() throws Exception {
        HttpHelper helper = new HttpHelper();
        Calls answered = new Calls();
        Calls failing = new Calls();
        helper.getHttp("status.ashx?raceid=20261216-1", 1, answered);
        // its answer waits on the main looper while the second request starts and fails once
        while (server.log().isEmpty()) {
            Thread.sleep(10);
        }
        // The extra 300 ms let the first answer be posted before the failure is armed, so the
        // failure hits the second request and not the first.
        Thread.sleep(300);
        server.failNext(1);
        helper.getHttp("status.ashx?raceid=20261216-2", 1, failing);
        // Each Calls is checked on its own: retrying one request must not restart or finish the
        // other.
        await(() -> answered.finished() && failing.finished());

        assertEquals(List.of("start", "success", "finish"), answered.calls);
        assertEquals(List.of("start", "start", "success", "finish"), failing.calls);
    }

    @Test
    public void postSendsItsFormEncoded() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        // The form mixes "&", "=", non-ASCII text and an empty signature, so the recorded purchase
        // matches only if every field is form-encoded properly.
        form.put("orderID", JNIHelper.d("GPA.1234-5678"));
        form.put("json", JNIHelper.d("{\"productId\":\"remove_ads\",\"note\":\"a&b=c 去廣告\"}"));
        form.put("signature", JNIHelper.d(""));
        form.put("state", JNIHelper.d("1"));
        Calls calls = new Calls();
        new HttpHelper().postHttp("AndroidPurchase.ashx", 1, form, calls);
        await(calls::finished);

        assertEquals(List.of("start", "success", "finish"), calls.calls);
        assertEquals("ok", calls.json.getString("result"));
        assertEquals("POST", server.log().get(0).method());
        // purchases() holds what the server decoded from each post; one map equal to the four
        // fields means exactly one post arrived with every field intact.
        assertEquals(List.of(Map.of("orderID", "GPA.1234-5678", "json", "{\"productId\":\"remove_ads\",\"note\":\"a&b=c 去廣告\"}",
                "signature", "", "state", "1")), server.purchases());
    }

    @Test
    public void pathGoesToListedHostAndUrlAsWritten() throws Exception {
        // no list yet: the first host
        get("status.ashx?raceid=20261216-1");
        // Taking the first host down before loadServers makes the list come from the second host
        // alone.
        server.setDown(ApiServer.HOST1, true);
        boolean[] loaded = {false};
        ServerList.getInstance().loadServers(new ServerList.ServerListCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String error) {
            }
        });
        await(() -> loaded[0]);
        // the list holds only the second host now
        get("status.ashx?raceid=20261216-2");
        // Even with the first host back up, a full URL goes to the host it names and not through
        // the list.
        server.setDown(ApiServer.HOST1, false);
        get("https://apit1.service.example/status.ashx?raceid=20261216-3");

        // The list load's server.ashx requests are filtered out, leaving one entry per get: first
        // host, listed host, then the host the full URL names.
        assertEquals(List.of("apit1.service.example/status.ashx?raceid=20261216-1", "apit2.service.example/status.ashx?raceid=20261216-2",
                "apit1.service.example/status.ashx?raceid=20261216-3"),
                server.log().stream().filter(r -> !r.target().equals("/server.ashx")).map(r -> r.host() + r.target()).toList());
    }
}
