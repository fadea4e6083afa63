/*
 * Declares the mobile-token contract: a local password check plus three server steps (request a
 * code, check it, activate the service), each answering through a ViewModelCallbacks. The factory
 * always hands out the network-backed MobileTokenViewModel.
 */
package it.daldelin.worker.viewmodels.mobiletoken;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseMobileTokenViewModel extends BaseViewModel
{
    /**
     * Package-private, so direct subclasses can only live in this package.
     */
    BaseMobileTokenViewModel(Context context)
    {
        super(context);
    }

    public static BaseMobileTokenViewModel newInstance(Context context) {
        return new MobileTokenViewModel(context);
    }

    public abstract void controllaPassword(String password, ViewModelCallbacks<TWRispostaBaseModel> callbacks);
    public abstract void richiediCodiceDiAttivazione(ViewModelCallbacks<TWRispostaBaseModel> callback);
    public abstract void checkCodiceDiAttivazione(TWRichiestaOTPCheckCodiceAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callback);
    public abstract void attivaServizio(TWRichiestaOTPAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaOTPAttivazioneModel> callback);

    /**
     * Request tag for the activation step, shared with subclasses; it must differ from the tags 0
     * and 1 used in MobileTokenViewModel, because responses are routed by tag alone.
     */
    final int TAG_ATTIVA_SERVIZIO = 3;

}
