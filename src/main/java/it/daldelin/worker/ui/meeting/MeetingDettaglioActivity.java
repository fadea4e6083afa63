/*
 * Screen that hosts MeetingDettaglioFragment under a fixed toolbar title. It reports a view to
 * analytics on creation. Both Back and the toolbar Up button leave with a slide-out-to-the-right
 * animation.
 */
package it.daldelin.worker.ui.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class MeetingDettaglioActivity extends BaseDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the meeting-detail screen name to analytics on each creation, including recreation
        // after a configuration change.
        AnalyticsManager.get(MeetingDettaglioActivity.this).sendStatsGoogleAnalytics(getString(R.string.analytics_meeting_dettaglio));
    }

    @Override
    protected String getToolbarTitle() {
        return "Dettaglio Meeting";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new MeetingDettaglioFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The override comes after super so it applies to the closing transition Back starts.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes to HomeActivity through NavUtils instead of simply finishing, so the user
            // lands on the home screen whatever the back stack holds.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
