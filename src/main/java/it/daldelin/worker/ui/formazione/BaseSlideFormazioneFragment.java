/*
 * Base for slide fragments hosted by FormazioneCorsoActivity: returns the host cast to that type
 * and makes subclasses handle becoming visible or hidden.
 */
package it.daldelin.worker.ui.formazione;

import it.daldelin.worker.ui.BaseFragment;

public abstract class BaseSlideFormazioneFragment extends BaseFragment {

    protected FormazioneCorsoActivity getFormazioneCorsoActivity() {
        return (FormazioneCorsoActivity) getActivity();
    }

    public abstract void onBecomeVisible();
    public abstract void onBecomeHidden();
}
