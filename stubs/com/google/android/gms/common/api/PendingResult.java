/*
 * Stand-in for Google Play services' PendingResult, which no registry serves: a result that is
 * handed to its callback on the main thread once it is ready.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units);
}
