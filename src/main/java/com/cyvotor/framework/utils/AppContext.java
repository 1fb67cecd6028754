package com.cyvotor.framework.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application object so code without a Context of its own can reach one.
 * init must be called first, from Application.attachBaseContext; before that every getter returns
 * null.
 */
public final class AppContext {

    /**
     * Volatile so a value set in attachBaseContext is seen by background threads without locking.
     */
    private static volatile Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * The application passed to init, as a Context.
     */
    public static Context get() {
        // Null before init; NetworkUtil and DeviceChecks check for that, other callers throw.
        return application;
    }

    /**
     * Alias of get.
     */
    public static Context getContext() {
        return get();
    }

    public static Context getInstance() {
        return get();
    }
}
