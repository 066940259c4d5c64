// Stand-in for the Facebook app-events (ad) service: it only logs that app events start.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "app events start for " + application.getPackageName());
    }
}
