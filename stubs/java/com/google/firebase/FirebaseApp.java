// Stand-in for Firebase's app registry (com.google.firebase.FirebaseApp): named apps made from
// options, one per name in a process; the default app is made from the resources, as Firebase's
// own start does.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> APPS = new LinkedHashMap<String, FirebaseApp>();
    private static Application sProcess;

    private final String mName;

    private FirebaseApp(String name) {
        mName = name;
    }

    /**
     * The apps of this process, i.e. of its Application: a new one starts with the default app
     * alone, when the resources hold its options.
     */
    private static Map<String, FirebaseApp> apps() {
        Application process = ActivityThread.currentApplication();
        // Unlike Firebase, whose apps last the whole process, this stub drops every app when the
        // current Application changes, as between Robolectric tests.
        if (process != sProcess) {
            sProcess = process;
            APPS.clear();
            if (process != null && FirebaseOptions.fromResource(process) != null) {
                APPS.put(DEFAULT_APP_NAME, new FirebaseApp(DEFAULT_APP_NAME));
            }
        }
        return APPS;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        name = name.trim();
        if (options == null) {
            throw new IllegalArgumentException("no options for FirebaseApp " + name);
        }
        if (apps().containsKey(name)) {
            throw new IllegalStateException("FirebaseApp " + name + " is already initialized");
        }
        FirebaseApp app = new FirebaseApp(name);
        APPS.put(name, app);
        return app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<FirebaseApp>(apps().values());
    }

    public static FirebaseApp getInstance() {
        return getInstance(DEFAULT_APP_NAME);
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = apps().get(name.trim());
        if (app == null) {
            throw new IllegalStateException("FirebaseApp " + name + " is not initialized in this process");
        }
        return app;
    }

    public String getName() {
        return mName;
    }
}
