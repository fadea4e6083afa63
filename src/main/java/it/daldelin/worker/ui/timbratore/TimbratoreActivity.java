package it.daldelin.worker.ui.timbratore;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;

/**
 * Hosts TimbratoreFragment. The extras "id_azienda" and "azienda" reach the fragment as its
 * arguments through BaseDetailActivity.
 */
public class TimbratoreActivity extends BaseDetailActivity {

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.timbratore_titolo);
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new TimbratoreFragment();
    }
}
