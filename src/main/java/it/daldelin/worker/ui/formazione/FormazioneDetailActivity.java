package it.daldelin.worker.ui.formazione;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;

/**
 * Hosts FormazioneDetailFragment. Once the course has its certificate the fragment switches the
 * menu to menu_certificato, whose item opens the certificate.
 */
public class FormazioneDetailActivity extends BaseDetailActivity {

    @Override
    protected String getToolbarTitle() {
        return "Dettaglio Corso";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new FormazioneDetailFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_certificato) {
            // Looked up in the container, since weakFragment is null after a recreation.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
            if (fragment instanceof FormazioneDetailFragment) {
                ((FormazioneDetailFragment) fragment).openCertificate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
