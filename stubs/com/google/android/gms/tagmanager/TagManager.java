// Stand-in for the Tag Manager service of Play services: one data layer per process, and a
// container load that answers from the app's default container resource, on the main looper.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        this.verbose = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * There is no network here, so the default container is the one loaded: the status is success
     * when that raw resource can be opened, an error otherwise.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        boolean found;
        try {
            // This stub opens the resource at once, on the calling thread; the real load runs in
            // the background and reports through the pending result.
            context.getResources().openRawResource(defaultContainerResourceId).close();
            found = true;
        } catch (Resources.NotFoundException | IOException e) {
            found = false;
        }
        if (verbose) {
            Log.v("TagManager", "container " + containerId + (found ? " loaded" : " has no default resource"));
        }
        final ContainerHolder holder = new ContainerHolder(new Container(containerId),
                new Status(found ? Status.SUCCESS : Status.ERROR));
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
                // The result is ready at once, so it always arrives within the wait.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(holder);
                    }
                });
            }
        };
    }
}
