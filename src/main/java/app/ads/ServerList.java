/*
 * Fetches a server list and a settings object over HTTP, retrying once on a second host when the
 * first fails. The list is replaced under a lock, and the settings are kept in memory and also
 * stored in PrefStore, so getSetting can answer from the stored copy before the current fetch
 * completes. ready turns true after a successful response, and loadServers then returns at once.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerList {
    private static ServerList instance;

    /**
     * Stays null until a successful response, and after one if that response has no "setting"
     * object.
     */
    private JSONObject settings;
    /**
     * Starts at the first host; the failure handlers switch it to the second, and loadServers
     * resets it.
     */
    private String serverUrl = "https://apit1.service.example/";
    /**
     * volatile so that getSetting and loadServers see the value written by the response callback.
     */
    public volatile boolean ready = false;
    private final List<String> servers = new ArrayList<>();
    private final Object lock = new Object();

    private ServerList() {
    }

    public static synchronized ServerList getInstance() {
        if (instance == null) {
            instance = new ServerList();
        }
        return instance;
    }

    //Load server list from api
    private void requestServers(String url, ServerListCallback callback) {
        HttpHelper client = new HttpHelper();
        client.getHttp(url, 6, new HttpHelper.Callback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, JSONObject json, long responseTimeMs) {
                AppUtils.logDebug("ServerListHelper", "loadServerList onSuccess : " + url);
                // A missing "servers" array counts as zero entries and leads to the single-host
                // fallback below.
                JSONArray servers = json.optJSONArray("servers");
                synchronized (lock) {
                    ServerList.this.servers.clear();
                    try {
                        int count = servers != null ? servers.length() : 0;
                        for (int i = 0; i < count; i++) {
                            String server = servers.optString(i);
                            ServerList.this.servers.add(server.replace("http://", "https://"));
                        }
                        //If no server found add original server
                        if (ServerList.this.servers.isEmpty()) {
                            ServerList.this.servers.add(serverUrl);
                        }
                        //Load and save settings
                        settings = json.optJSONObject("setting");
                        // Without settings every getSetting gives its default.
                        PrefStore.getInstance().putString("server_setting", settings != null ? settings.toString() : "{}");
                        // Set only after settings and the stored copy are written, so getSetting
                        // switches to the in-memory object only once it is final.
                        ready = true;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onMessage(String url, String message, JSONObject json, long responseTimeMs) {
                AppUtils.logDebug("ServerListHelper", "loadServerList onMessage : " + url);
                //If the given server has failed switch to second server
                if (serverUrl.equals("https://apit1.service.example/")) {
                    serverUrl = "https://apit2.service.example/";
                    ServerList.this.requestServers(serverUrl + "server.ashx", callback);
                } else {
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }
            }

            @Override
            public void onNoUpdate(String url, JSONObject json, long responseTimeMs) {
                AppUtils.logDebug("ServerListHelper", "loadServerList onNoUpdate : " + url);
                // onNoUpdate reports failure without trying the second host.
                if (callback != null) {
                    callback.onFailure("onNoUpdate");
                }
            }

            @Override
            public void onError(String url, String error, long responseTimeMs) {
                AppUtils.logDebug("ServerListHelper", "loadServerList onError : " + url);
                //If the given server has failed switch to second server
                if (serverUrl.equals("https://apit1.service.example/")) {
                    serverUrl = "https://apit2.service.example/";
                    ServerList.this.requestServers(serverUrl + "server.ashx", callback);
                    return;
                }
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFinish(String url) {

            }
        });
    }

    /**
     * The lock keeps the list from being read while onSuccess clears and refills it.
     */
    public String getServerUrl() {
        String result;
        synchronized (lock) {
            if (servers.isEmpty()) {
                result = serverUrl;
            } else if (servers.size() == 1) {
                result = servers.get(0);
            } else {
                //Randomly choose a server
                int randomValue = AppUtils.randomInt(0, servers.size() - 1);
                result = servers.get(randomValue);
            }
        }

        return result != null ? result : serverUrl;
    }

    //Return setting
    public String getSetting(String key, String def) {
        // Before a fetch succeeds, a previously stored copy is preferred. For example, on a second
        // launch ready is false but the key exists, so the stored JSON answers. A corrupt stored
        // copy yields def.
        if (this.ready || !PrefStore.getInstance().hasKey("server_setting")) {
            String result = def;
            if (this.settings != null) {
                result = this.settings.optString(key, def);
            }
            return result;
        }
        try {
            JSONObject json = new JSONObject(PrefStore.getInstance().getString("server_setting", "{}"));
            return json.optString(key, def);
        } catch (JSONException e) {
            return def;
        }

    }

    public void loadServers(ServerListCallback callback) {
        // Once ready, a repeat call reports success without a new request.
        if (ready) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        this.serverUrl = "https://apit1.service.example/";
        requestServers(serverUrl + "server.ashx", callback);
    }

    public interface ServerListCallback {
        void onSuccess();

        void onFailure(String error);
    }


}
