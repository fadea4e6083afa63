/*
 * Declares the meeting and course-enrolment operations that callers use. There are two
 * implementations, a real one and one that does nothing, and a factory that picks the real one.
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
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * ViewModell for the request of the meeting
 */

public abstract class BaseMeetingViewModel extends BaseViewModel {

    /**
     * @see BaseViewModel#BaseViewModel(Context)
     */
    BaseMeetingViewModel(Context context) {
        // This constructor is package-private, so only classes in this package can extend this
        // type.
        super(context);
    }

    /**
     * Always returns a MeetingViewModel; the no-op MeetingViewModelMock is never returned from
     * here.
     */
    public static BaseMeetingViewModel newInstance(Context context) {
        return new MeetingViewModel(context);
    }

    public abstract void fetchData(TWRichiestaMeetingSettingModel request, final ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback);

    /**
     * Takes only the meeting id; the implementation builds the request model itself.
     */
    public abstract void fetchDataDetail(int id, final ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback);

    public abstract void iscrizioneCorso(TWRichiestaFormazioneCorsoIscrizioneModel requestModel,
                                         ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel> callback);

    public abstract void iscrizioneCorsoWithSession(TWRIchiestaFormazioneSessioneModel requestModel,
                                                    ViewModelCallbacks<TWRispostaBaseModel> callback);

    public abstract void getFilialiAbilitate(ViewModelCallbacks<TWRispostaFilialiModel> callback);

}
