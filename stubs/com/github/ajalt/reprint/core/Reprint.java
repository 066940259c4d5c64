// Stand-in for the Reprint fingerprint library: it hands on to Android's FingerprintManager.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class Reprint {

    public interface Logger {
        void log(String message);

        void logException(Throwable throwable, String message);
    }

    /**
     * The one module here: Android's fingerprint manager.
     */
    private static final int MODULE_TAG = 1;

    private static Context context;
    private static Logger logger;

    private Reprint() {
    }

    public static void initialize(Context context, Logger logger) {
        Reprint.context = context.getApplicationContext();
        Reprint.logger = logger;
    }

    private static FingerprintManager manager() {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isHardwarePresent() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean hasFingerprintRegistered() {
        FingerprintManager manager = manager();
        return manager != null && manager.hasEnrolledFingerprints();
    }

    public static void authenticate(final AuthenticationListener listener) {
        if (!isHardwarePresent()) {
            listener.onFailure(AuthenticationFailureReason.HARDWARE_UNAVAILABLE, true, "No fingerprint hardware", MODULE_TAG, 0);
            return;
        }
        if (!hasFingerprintRegistered()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true, "No fingerprint registered", MODULE_TAG, 0);
            return;
        }
        // The CancellationSignal is not kept, so a scan that has started cannot be stopped here;
        // the real Reprint can stop one with cancelAuthentication.
        manager().authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSuccess(MODULE_TAG);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Fingerprint not recognized", MODULE_TAG, 0);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onFailure(AuthenticationFailureReason.SENSOR_FAILED, false, helpString, MODULE_TAG, helpCode);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                logger.log("fingerprint error " + errorCode + ": " + errString);
                listener.onFailure(reasonFor(errorCode), true, errString, MODULE_TAG, errorCode);
            }
        }, null);
    }

    private static AuthenticationFailureReason reasonFor(int errorCode) {
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return AuthenticationFailureReason.LOCKED_OUT;
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                return AuthenticationFailureReason.HARDWARE_UNAVAILABLE;
            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                return AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED;
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                return AuthenticationFailureReason.TIMEOUT;
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                return AuthenticationFailureReason.SENSOR_FAILED;
            default:
                return AuthenticationFailureReason.UNKNOWN;
        }
    }
}
