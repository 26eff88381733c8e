/*
 * Holds one OkHttpClient created lazily by a synchronized getInstance, with 10-second connect,
 * read and write timeouts and no response cache, so every caller shares its settings and
 * connection pool.
 */
package app.ads;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static HttpClientHolder instance = null;
    private final OkHttpClient client;


    private HttpClientHolder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.cache(null);
        client = builder.build();
    }


    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }


    public OkHttpClient getClient() {
        return client;
    }
}
