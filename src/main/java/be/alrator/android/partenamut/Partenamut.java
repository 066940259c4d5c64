/*
 * Sets up process-wide services once when the app starts and exposes several of them through
 * static fields. onCreate opens the greenDAO database session, derives the debug flag from the
 * manifest, and then starts Crashlytics, Google Analytics, Tag Manager, Tealium, Facebook logging,
 * Notificare push, Universal Image Loader and Reprint. The debug flag is computed before the
 * services that read it, so crash reporting, verbose logging and image-loader logs follow the
 * build type. attachBaseContext installs MultiDex before onCreate runs.
 */
package be.alrator.android.partenamut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import be.alrator.android.partenamut.domain.models.DaoMaster;
import be.alrator.android.partenamut.domain.models.DaoSession;
import be.alrator.android.partenamut.util.FacebookInitializer;
import be.alrator.android.partenamut.util.NotificareUtils;
import be.alrator.android.partenamut.util.PASharedPrefs;
import be.alrator.android.partenamut.util.PrefsHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.github.ajalt.reprint.core.Reprint;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import io.fabric.sdk.android.Fabric;

public class Partenamut extends MultiDexApplication {

    public static final boolean IS_PARTENA = true;
    public static final boolean IS_PRODUCTION = true;
    /**
     * Always the opposite of IS_PARTENA, so exactly one of the two brand flags is true.
     */
    public static final boolean IS_PARTENAMUT = !IS_PARTENA;

    public static boolean DEBUG;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static DaoMaster.DevOpenHelper openHelper;
    public static boolean isUserAuthToNotificare = false;

    public static DaoSession daoSession;

    public static ImageLoader imageLoader;

    /**
     * With IS_PARTENA true the package-like name loses its prefix, giving "partena.db"; with it
     * false the result would be "partenamut.db".
     */
    private static String DB_NAME = (IS_PARTENA ? "be.alrator.android.partena" : "be.alrator.android.partenamut").replace("be.alrator.android.", "") + ".db";

    @Override
    public void onCreate() {
        super.onCreate();

        // greenDAO's DevOpenHelper drops and recreates its tables when the schema version changes.
        openHelper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        // Opens the database on the main thread during startup; every DAO access goes through this
        // one shared session.
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();

        // Must run before the services below read DEBUG; until then the static field holds its
        // default of false.
        setDebugFlag();

        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(DEBUG)
                        .build())
                .build());

        analytics = GoogleAnalytics.getInstance(this);
        // Queued analytics hits are dispatched every 60 seconds.
        analytics.setLocalDispatchPeriod(60);

        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(DEBUG);

        TealiumHelper.initialize(this);
        FacebookInitializer.startAppLogger(this);

        String trackingId;
        // IS_PRODUCTION is a compile-time constant, so only one of these two IDs is ever used in a
        // given build.
        if (IS_PRODUCTION)
            trackingId = "UA-00000000-1";
        else
            trackingId = "UA-00000000-2";

        tracker = analytics.newTracker(trackingId);
        tracker.enableExceptionReporting(true);
        // Screens are not tracked automatically; they are sent explicitly, for example through
        // TrackingHelper.sendScreen.
        tracker.enableAutoActivityTracking(false);

        // The reported version is set here as a literal, not read from the package info.
        tracker.setAppVersion("6.3.2");

        // The push SDK's ready callback reads the preferences, which may come before any screen.
        PASharedPrefs.getInstance(this);
        NotificareUtils.startNotificare(Partenamut.this);

        // An empty URI or a failed load shows a fully transparent drawable, EXIF orientation is
        // applied, and images are downsampled by an integer factor.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageForEmptyUri(new ColorDrawable(0))
                .showImageOnFail(new ColorDrawable(0))
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        imageLoader = ImageLoader.getInstance();
        // The loader must be initialised before any code displays an image through the static
        // imageLoader.
        imageLoader.init(config);

        // Image-loader logging is on only in debuggable builds.
        L.writeLogs(DEBUG);
        L.writeDebugLogs(DEBUG);

        // Routes Reprint's messages and exceptions to logcat under the tag "Reprint".
        Reprint.initialize(this, new Reprint.Logger() {
            @Override
            public void log(String msg) {
                Log.d("Reprint", msg);
            }

            @Override
            public void logException(Throwable throwable, String msg) {
                Log.e("Reprint", msg, throwable);
            }
        });

        PrefsHelper.getPrefs(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate.
        MultiDex.install(this);
    }

    private void setDebugFlag() {
        try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the app
            // in non-debug mode.
            Partenamut.DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Partenamut.DEBUG = false;
        }
    }
}
