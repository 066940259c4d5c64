// Stand-in for the Reprint fingerprint library: what an authentication reports back.
package com.github.ajalt.reprint.core;

public interface AuthenticationListener {

    void onSuccess(int moduleTag);

    /**
     * @param fatal true when the authentication is over and listening should stop.
     */
    void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);
}
