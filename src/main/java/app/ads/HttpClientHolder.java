package app.ads;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    private static HttpClientHolder instance = null;
    private final r5.y_2 client;


    private HttpClientHolder() {
        r5.y_2.a_2 builder = new r5.y_2().y();
        builder.d(10L, TimeUnit.SECONDS);
        builder.L(10L, TimeUnit.SECONDS);
        builder.M(10L, TimeUnit.SECONDS);
        builder.c(null);
        client = builder.b();
    }


    /**
     * Synchronized so concurrent first calls build only one client. The three settings below are
     * each ten seconds.
     */
    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }


    public r5.y_2 getClient() {
        return client;
    }
}
