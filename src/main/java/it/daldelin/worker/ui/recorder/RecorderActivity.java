/*
 * Hosts RecorderFragment as the detail screen under the title "Registra Audio" and sends an
 * audio-screen analytics event each time the activity is created.
 */
package it.daldelin.worker.ui.recorder;

import android.os.Bundle;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class RecorderActivity extends BaseDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //send stat
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_audio));
    }

    @Override
    protected String getToolbarTitle() {
        return "Registra Audio";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new RecorderFragment();
    }

}
