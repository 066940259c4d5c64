/*
 * Turns on the Facebook SDK's app-event logging for the given Application through one static call,
 * keeping no state of its own.
 */
package be.alrator.android.partenamut.util;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

public class FacebookInitializer {

    /**
     * Starts logging the app events (installs, activations) of this application.
     */
    public static void startAppLogger(Application application) {
        AppEventsLogger.activateApp(application);
    }
}
