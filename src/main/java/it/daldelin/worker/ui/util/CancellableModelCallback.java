/*
 * Wraps a ViewModelCallbacks so that a pending response can be dropped: after cancel, onResponse
 * only logs instead of forwarding. create picks a wrapper that holds the callback weakly when it
 * is a Context or Fragment, and strongly otherwise. This lets a screen that is waiting on a
 * response still be garbage collected.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.lang.ref.WeakReference;

public class CancellableModelCallback<T extends TWRispostaBaseModel> implements ViewModelCallbacks<T> {

    private final static String TAG = "CALLBACK";

    private ViewModelCallbacks<T> delegate = null;
    private boolean isCancelled = false;

    /**
     * Leaves the delegate null. The weak subclass uses this constructor and keeps its own
     * delegate.
     */
    protected CancellableModelCallback() {
        super();
    }

    private CancellableModelCallback(ViewModelCallbacks<T> delegate) {
        super();
        this.delegate = delegate;
    }

    public void cancel() {
        isCancelled = true;
    }

    @Override
    public void onResponse(T data) {
        // Cancellation is one-way, because no method clears the flag.
        if (isCancelled) Log.d(TAG, "Callback cancelled, response abandoned");
        else {
            if (delegate != null) delegate.onResponse(data);
            Log.d(TAG, "Callback delegate went null, response abandoned");
        }
    }

    /**
     * Uses a weak callback for Context and Fragment instances instead of generic
     * ViewModelCallbacks objects
     */
    public static <U extends TWRispostaBaseModel> CancellableModelCallback<U> create(ViewModelCallbacks<U> callback) {
        // The check is on the runtime type, so an Activity that implements the callbacks also gets
        // the weak wrapper.
        if (callback instanceof Context || callback instanceof Fragment)
            return new WeakCancellableModelCallback<U>(callback);
        else return new CancellableModelCallback<U>(callback);
    }


    /**
     * WeakCallback
     * <p/>
     * Useful when the subclass of ViewModelCallbacks is an Activity or Fragment that
     * must not be kept from being garbage collected by a pending callback
     */
    private static class WeakCancellableModelCallback<U extends TWRispostaBaseModel> extends CancellableModelCallback<U> {

        /**
         * These fields shadow the parent's fields, so cancel and onResponse here act only on this
         * reference and this flag.
         */
        private WeakReference<ViewModelCallbacks<U>> delegate = null;
        private boolean isCancelled = false;

        public WeakCancellableModelCallback(ViewModelCallbacks<U> delegate) {
            super();
            this.delegate = new WeakReference<ViewModelCallbacks<U>>(delegate);
        }

        @Override
        public void cancel() {
            isCancelled = true;
        }

        @Override
        public void onResponse(U data) {
            if (isCancelled) Log.d(TAG, "Callback cancelled, response abandoned");
            else {
                // A delegate that has already been collected yields null from get(), and the
                // response is dropped.
                if (delegate != null && delegate.get() != null) delegate.get().onResponse(data);
                Log.d(TAG, "Callback delegate went null or was cought by GC, response abandoned");
            }
        }
    }
}
