// Stand-in for com.google.android.gms.appindexing.AppIndex (Play services appindexing, not
// served). API is a real Api that GoogleApiClient.Builder.addApi accepts, but there is no App
// Indexing service behind it: building a client for it fails, and start/end answer
// SERVICE_MISSING. The app never gets there: BaseActivity uses them only for an action, and it
// has none.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API",
            new Api.zza<Api.zzb, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.zzb zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                   GoogleApiClient.ConnectionCallbacks callbacks,
                                   GoogleApiClient.OnConnectionFailedListener failedListener) {
                    throw new UnsupportedOperationException("App Indexing non disponibile");
                }
            }, new Api.zzc<Api.zzb>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SERVICE_MISSING));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SERVICE_MISSING));
        }
    };
}
