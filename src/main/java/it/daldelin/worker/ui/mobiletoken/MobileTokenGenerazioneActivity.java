/*
 * Hosts the token generator. BaseDetailActivity receives the detail fragment and the toolbar title
 * from the two overrides. Back and Up both slide the screen out to the right. Up navigates to
 * HomeActivity through NavUtils rather than just finishing. Fingerprint results from
 * FingerprintDialog are passed on to the generator fragment.
 */
package it.daldelin.worker.ui.mobiletoken;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.mobiletoken.generator.MobileTokenGeneratorPinFragment;

public class MobileTokenGenerazioneActivity extends BaseDetailActivity implements FingerprintDialog.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.mobiletoken_generator_title);
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new MobileTokenGeneratorPinFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFingerprintAuthCompleted(boolean success) {
        // Precondition: the generator fragment must be the first fragment in the support fragment
        // manager, otherwise the cast throws a ClassCastException.
        MobileTokenGeneratorPinFragment fragment = (MobileTokenGeneratorPinFragment) getSupportFragmentManager().getFragments().get(0);
        fragment.onFingerprintAuthCompleted(success);
    }
}
