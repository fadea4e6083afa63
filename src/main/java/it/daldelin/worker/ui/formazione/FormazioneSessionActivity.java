/*
 * Full-screen host for SessionTutorFragment, shown without toolbar, progress bar or title.
 */
package it.daldelin.worker.ui.formazione;

import android.os.Bundle;
import android.view.View;

import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;

public class FormazioneSessionActivity extends BaseDetailActivity {

    public static final String ARG_IS_MANDATORY = "is_mandatory";

    private boolean isMandatory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideProgressBar();
        toolbar.setVisibility(View.GONE);
        // Selection counts as mandatory when the extra is absent; FormazioneDetailFragment passes
        // false for optional selection.
        isMandatory = getIntent().getBooleanExtra(ARG_IS_MANDATORY, true);
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new SessionTutorFragment();
    }
}
