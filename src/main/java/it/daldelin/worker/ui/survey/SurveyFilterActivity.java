/*
 * Hosts SurveyFilterFragment as the detail screen of BaseDetailActivity and hides the inherited
 * toolbar and progress bar. Leaving by back press or by the Up button, which returns to
 * HomeActivity, plays a slide-out-right animation.
 */
package it.daldelin.worker.ui.survey;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;

public class SurveyFilterActivity extends BaseDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter fragment's layout has a toolbar of its own, so the inherited one is hidden.
        this.toolbar.setVisibility(View.GONE);
        this.hideProgressBar();
    }

    @Override
    protected String getToolbarTitle() {
        return "Filtra";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new SurveyFilterFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition has to follow the finish done by super to affect this exit.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;
        if (item.getItemId() == android.R.id.home) {
            Toast.makeText(this, "onClick", Toast.LENGTH_SHORT).show();
            // Up always leads to HomeActivity, and returning true consumes the event.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));

            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            retVal = true;

        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
