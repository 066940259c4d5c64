// Stand-in for the pending result of a Play services call: the callback gets the result once it
// is ready, on the main looper.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R> {

    void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit);
}
