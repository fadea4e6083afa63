/*
 * Fetches agenda events through TrenkPlusClient and passes a successful typed response to the
 * caller's callback.
 */
package it.daldelin.worker.viewmodels.agenda;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAgendaEventiModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class BaseAgendaViewModel extends BaseViewModel {

    /**
     * Holds only the latest caller's callback, so a second fetch made before the first answers
     * replaces it.
     */
    private ViewModelCallbacks<TWRispostaAgendaEventiModel> callbacks;

    public BaseAgendaViewModel(Context context) {
        super(context);
    }

    public void fetchEventi(TWRichiestaAgendaEventiModel inputModel, ViewModelCallbacks<TWRispostaAgendaEventiModel> callbacks) {
        this.callbacks = callbacks;
        final TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET);
        client.request(TrenkPlusAPI.getAgendaEventi(inputModel));
    }


    /**
     * Only successes reach the callback; failures stop at the base class alert and report because
     * the error hook is not overridden here, and a response of another type is dropped.
     */
    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        switch (response.tag) {
            case TAG_GET: {
                if (callbacks != null &&
                        response.response instanceof TWRispostaAgendaEventiModel)
                    callbacks.onResponse((TWRispostaAgendaEventiModel) response.response);
            }
            break;
        }
    }
}
