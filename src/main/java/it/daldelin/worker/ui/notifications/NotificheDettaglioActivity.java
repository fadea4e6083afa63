/*
 * Detail screen for one notification. BaseDetailActivity receives the toolbar title and a
 * NotificheDettaglioFragment to show, the screen view is reported to analytics, and both back and
 * up leave with a slide-out-right animation.
 */
package it.daldelin.worker.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class NotificheDettaglioActivity extends BaseDetailActivity {

    private static final String LOG_DEBUG = NotificheDettaglioActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_notifica));
    }

    @Override
    protected String getToolbarTitle() {
        return "Notifiche";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new NotificheDettaglioFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            // Up goes to HomeActivity through this explicit Intent, and navigateUpTo finishes this
            // activity on the way.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            // This is set after navigating so it applies to this activity's exit, matching
            // onBackPressed.
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);
        return ret;
    }
}
