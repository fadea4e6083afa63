/*
 * Hosts MeetingFilialeListFragment with the activity toolbar hidden and no progress bar. It
 * declares the intent extra keys that the caller and the fragment share for the response code, the
 * branch id and the branch description. Back and Up both close it with a slide-out-to-the-right
 * animation.
 */
package it.daldelin.worker.ui.meeting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

public class MeetingFilialeListActivity extends BaseDetailActivity {

    /**
     * The response code is read from the starting intent under this key and written back under the
     * same key in the result.
     */
    public static final String ARG_RESP_FILALE_MEETING = "resp_meeting_filiale";
    public static final String ARG_DESCR_FILALE_MEETING = "descr_meeting_filiale";
    public static final String ARG_ID_FILALE_MEETING = "id_meeting_filiale";
    public static final String FILALE_MEETING_RESULT_OK = "filiale_ok";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment draws its own toolbar, so the activity's one is hidden.
        toolbar.setVisibility(View.GONE);
        hideProgressBar();
        AnalyticsManager.get(MeetingFilialeListActivity.this).sendStatsGoogleAnalytics(getString(R.string.analytics_notifica_meetingFiliale));
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new MeetingFilialeListFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    protected String getToolbarTitle() {
        // No title, since the activity toolbar is hidden.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Up finishes this screen directly, returning to whatever started it.
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
