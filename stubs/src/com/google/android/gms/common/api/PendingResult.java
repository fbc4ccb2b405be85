// Stand-in for Google Play services' PendingResult (play-services-base), which no registry here
// serves. The result is worked out once, on first demand.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    private R result;

    /** Works out the result; called at most once. */
    protected abstract R compute();

    /** Blocks until the result is there. The stand-in answers locally, well within any timeout. */
    public synchronized R await(long time, TimeUnit unit) {
        if (result == null) {
            result = compute();
        }
        return result;
    }

    /** Delivers the result to the callback on the main thread. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        final R r = await(0, TimeUnit.MILLISECONDS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(r);
            }
        });
    }
}
