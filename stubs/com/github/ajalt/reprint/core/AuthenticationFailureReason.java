// Stand-in for the Reprint fingerprint library: why an authentication failed.
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    HARDWARE_UNAVAILABLE,
    NO_FINGERPRINTS_REGISTERED,
    SENSOR_FAILED,
    AUTHENTICATION_FAILED,
    TIMEOUT,
    LOCKED_OUT,
    UNKNOWN
}
