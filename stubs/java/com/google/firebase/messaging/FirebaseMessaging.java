// Stand-in for Firebase Cloud Messaging (no messaging server here): topic subscriptions are only
// recorded (per FirebaseApp, that is per process); getSubscribedTopics() lets a test read them. As
// with the real client, a topic name must match [a-zA-Z0-9-_.~%]{1,900} (an optional "/topics/"
// prefix is dropped), else the task fails with IllegalArgumentException.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9\\-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        String name = checked(topic);
        if (name == null) return Tasks.forException(invalid(topic));
        topics.add(name);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        String name = checked(topic);
        if (name == null) return Tasks.forException(invalid(topic));
        topics.remove(name);
        return Tasks.forResult(null);
    }

    /** Stand-in only: the topics this process is subscribed to, in subscription order. */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    private static String checked(String topic) {
        if (topic == null) return null;
        String name = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        return TOPIC_NAME.matcher(name).matches() ? name : null;
    }

    private static IllegalArgumentException invalid(String topic) {
        return new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format "
                + "[a-zA-Z0-9-_.~%]{1,900}.");
    }
}
