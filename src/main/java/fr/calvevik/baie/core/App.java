package fr.calvevik.baie.core;

import android.app.Application;

/**
 * The application (manifest android:name=".core.App"). Keeps itself in a static field so code
 * without a Context at hand (background tasks, services) can reach the application context.
 */
public class App extends Application {

    /**
     * The application object lives as long as the process, so keeping it in a static field holds
     * nothing that would otherwise be freed.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until the framework has called onCreate, which happens before any activity, service or
     * receiver of the app starts.
     */
    public static App getInstance() {
        return instance;
    }
}
