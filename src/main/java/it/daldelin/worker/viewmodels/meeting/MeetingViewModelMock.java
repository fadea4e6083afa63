/*
 * Every operation has an empty body: no request is sent and the given callback is never invoked. A
 * caller waiting on onResponse therefore gets no reply of any kind, neither data nor error.
 */
package it.daldelin.worker.viewmodels.meeting;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaMeetingSettingModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * Mocked ViewModel whose requests do nothing
 */

public class MeetingViewModelMock extends BaseMeetingViewModel {


    /**
     * @see it.daldelin.worker.viewmodels.BaseViewModel#BaseViewModel(Context)
     */
    public MeetingViewModelMock(Context context) {
        // Must stay in this package, since it calls the package-private parent constructor.
        super(context);
    }

    /**
     * Request and callback are both ignored, so onResponse is never reached.
     */
    @Override
    public void fetchData(TWRichiestaMeetingSettingModel request, ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback) {

    }

    @Override
    public void iscrizioneCorso(TWRichiestaFormazioneCorsoIscrizioneModel requestModel, ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel> callback) {

    }

    @Override
    public void iscrizioneCorsoWithSession(TWRIchiestaFormazioneSessioneModel requestModel, ViewModelCallbacks<TWRispostaBaseModel> callback) {

    }

    @Override
    public void fetchDataDetail(int id, ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback) {

    }

    /**
     * Also a no-op. newInstance never returns this class, so it only runs when an instance is
     * built directly.
     */
    @Override
    public void getFilialiAbilitate(ViewModelCallbacks<TWRispostaFilialiModel> callback) {

    }
}
