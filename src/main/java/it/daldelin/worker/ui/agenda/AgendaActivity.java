/*
 * Hosts the agenda screen: it hands AgendaFragment and the "Agenda" title to the base detail
 * activity and sends one analytics hit per creation.
 */
package it.daldelin.worker.ui.agenda;

import android.os.Bundle;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class AgendaActivity extends BaseDetailActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so a recreated activity sends the hit again.
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_agenda));
    }

    @Override
    protected String getToolbarTitle() {
        return "Agenda";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new AgendaFragment();
    }
}
