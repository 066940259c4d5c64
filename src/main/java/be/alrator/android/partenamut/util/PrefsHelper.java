/*
 * Lazily creates a SecurePreferences store backed by analytics.xml on a background thread.
 * getPrefs returns null until that thread has finished. While it runs, isInitializing stops
 * further calls from starting a second thread, and volatile makes the finished instance visible to
 * callers on any thread.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.util.Log;

import be.alrator.android.partenamut.Partenamut;

import com.securepreferences.SecurePreferences;

public class PrefsHelper {
    private static volatile SecurePreferences instance;
    private static volatile boolean isInitializing = false;

    public synchronized static SecurePreferences getPrefs(final Context applicationContext){
        if (instance==null && !isInitializing){
            if (Partenamut.DEBUG)Log.d("///Prefs", "Initializing prefs");
            isInitializing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    instance = new SecurePreferences(applicationContext, "PREFS_PASSWORD_PLACEHOLDER", "analytics.xml");
                    isInitializing = false;
                    if (Partenamut.DEBUG)Log.d("///Prefs", "FINISHED Initializing prefs");
                }
            }).start();
        }
        // The first call starts the thread and returns null; a call made after the thread has
        // finished gets the instance.
        return instance;
    }
}
