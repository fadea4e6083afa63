/*
 * Hosts the contract search filter screen. The base detail activity places the fragment returned
 * by getDetailFragment, while this activity hides its own toolbar and progress bar and logs an
 * analytics event on creation. Leaving through back or through the home item plays the same
 * slide-out-right animation, and home navigates up to HomeActivity.
 */
package it.daldelin.worker.ui.contratti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;

import java.text.SimpleDateFormat;

public class RapportiLavoroSearchDialog extends BaseDetailActivity{

    private EditText fromDate;
    private SimpleDateFormat dateFormat;
    private DatePicker data;
    private int day;
    private int month;
    private int year;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Hidden because the filter fragment inflates its own toolbar, with its own title and
        // close action.
        toolbar.setVisibility(View.GONE);
        hideProgressBar();

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_rapportiLavoro_filtri));
    }

    @Override
    protected String getToolbarTitle() {
        return "Filtra";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new RapportiLavoroSearchDialogFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity, because a pending transition must
        // follow finish to replace the default exit animation.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;

        // Only the toolbar home item is handled here; every other item falls through to the
        // superclass result.
        if (item.getItemId() == android.R.id.home) {
            Toast.makeText(this, "onClick", Toast.LENGTH_SHORT).show();
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            res = true;
        } else
            res = super.onOptionsItemSelected(item);

        return res;
    }
}
