// Stand-in for the status of a Play services call: success or error.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
