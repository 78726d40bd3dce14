package com.calreren.app;

import android.app.Application;

/**
 * Hook for application-wide initialization; currently does nothing.
 */
public class AppInitializer {

    /**
     * Called at the end of JGOApplication.onCreate.
     */
    public static void initialize(Application application) {
    }
}
