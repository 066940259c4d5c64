// Stand-in for a Google Analytics tracker of Play services: it keeps its settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private String appVersion;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        // Only kept here; the real call installs a handler that reports uncaught exceptions.
        this.exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }
}
