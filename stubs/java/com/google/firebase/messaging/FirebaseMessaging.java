// Stand-in for Firebase Cloud Messaging's topic subscriptions: it keeps the subscribed topics in
// memory (the SDK's calls return a Task, which the app does not read; these return nothing).
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** For tests: the topics subscribed now (the live set). */
    public Set<String> getSubscribedTopicsForTest() {
        return topics;
    }
}
