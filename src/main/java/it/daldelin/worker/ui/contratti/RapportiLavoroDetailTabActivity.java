/*
 * Detail screen for one work relationship: the base detail activity hosts a
 * RapportiLavoroDetailTabFragment under the work-relationships title, and every creation, after
 * super.onCreate, sends the analytics hit for this screen.
 */
package it.daldelin.worker.ui.contratti;

import android.os.Bundle;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class RapportiLavoroDetailTabActivity extends BaseDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_rapportiLavoro_dettaglio));
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.nav_rapporti_lavoro);
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new RapportiLavoroDetailTabFragment();
    }
}
