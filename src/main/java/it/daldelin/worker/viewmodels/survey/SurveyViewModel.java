/*
 * Sends survey requests to the TrenkPlus backend and routes each reply to the caller's callback.
 * Each public method stores its callback in a field of its own, then sends the request through a
 * new TrenkPlusClient built with a numeric tag. Success and error replies both come back to
 * triggerCallback, which picks the callback by that tag. Each kind of request has one callback
 * field, so a second call of the same kind before the first reply replaces the stored callback,
 * and both replies reach the newer one.
 */
package it.daldelin.worker.viewmodels.survey;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyListModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCompleteSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyCompletamentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyListModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * Questa classe è il ViewModel per le operazioni relative ai survey
 */
public class SurveyViewModel extends BaseViewModel {

    /**
     * Tags tie a reply to the request that sent it. They must stay distinct from one another and
     * from 0, which fetchData uses for the single-survey request.
     */
    final int TAG_GETCOMPLETE = 4;
    final int TAG_GETLIST = 5;
    final int TAG_COMPLETE_SURVEY = 41;
    final int TAG_SAVE_RISPOSTA = 42;
              /**
               * Each field is set by the matching request method and never cleared, so a later
               * reply with the same tag reuses the last callback.
               */
              ViewModelCallbacks<TWRispostaSurveyModel>             callback;
              ViewModelCallbacks<TWRispostaSurveyListModel>         callbackList;
              ViewModelCallbacks<TWRispostaSurveyCompletamentoModel>callbackComplete;
              ViewModelCallbacks<TWRispostaBaseModel>               callbackSave;
              ViewModelCallbacks<TWRispostaCompleteSurveyModel>     callbackCompleteSurvey;

     public SurveyViewModel(Context context){
        super(context);
    }

    /**
     * Effettua la get del survey specificato
     * @param idAgenteSurvey Id del survey agente
     * @param callback Callback da invocare al termine della operazione
     */
    public void fetchData( int idAgenteSurvey, ViewModelCallbacks<TWRispostaSurveyModel> callback ) {
        this.callback = callback;
        TWRichiestaSurveyModel richiesta = new TWRichiestaSurveyModel();
        richiesta.IdSurveyAgente= idAgenteSurvey;
        // Tag 0 is written here as a literal; triggerCallback matches it in its first branch.
        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, 0);
        client.request(TrenkPlusAPI.getSurvey(richiesta));
    }

    public void fetchDataList(TWRichiestaSurveyListModel richiesta,  ViewModelCallbacks<TWRispostaSurveyListModel> callback ) {
        this.callbackList = callback;

        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GETLIST);
        client.request(TrenkPlusAPI.getSurveyList(richiesta));
    }


    public void fetchComplete(int IdSurveyAgente, ViewModelCallbacks<TWRispostaSurveyCompletamentoModel> callback){
        this.callbackComplete = callback;
        TWRichiestaSurveyModel richiestaSurvey = new TWRichiestaSurveyModel();
        richiestaSurvey.IdSurveyAgente=IdSurveyAgente;

        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GETCOMPLETE);
        client.request(TrenkPlusAPI.getSurveyCompletamento(richiestaSurvey));
    }

    public void saveResponse(TWRichiestaSaveSurveyRispostaModel richiestaSurvey, ViewModelCallbacks<TWRispostaBaseModel> callback){
        this.callbackSave = callback;

        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE_RISPOSTA);
        client.request(TrenkPlusAPI.saveSurveyRisposta(richiestaSurvey));
    }

    public void completeSurvey( int IdSurveyAgente, ViewModelCallbacks<TWRispostaCompleteSurveyModel> callback) {
        this.callbackCompleteSurvey = callback;

        TWRichiestaSurveyModel richiestaSurvey = new TWRichiestaSurveyModel();
        richiestaSurvey.IdSurveyAgente=IdSurveyAgente;

        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_COMPLETE_SURVEY);
        client.request(TrenkPlusAPI.completeSurvey(richiestaSurvey));
    }

    /** CALLBACK **/
    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        // The base class handles the reply first. Error replies take the same route through
        // onTrenkPlusResponseError, so callers receive both kinds through onResponse.
        super.onTrenkPlusResponseSuccess(response);
        triggerCallback(response);
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        triggerCallback(response);
    }

    private void triggerCallback(TrenkPlusClient.Response response){
        // A callback runs only if its tag matches and its field is set; a reply whose tag has no
        // stored callback is dropped. For example, fetchComplete(12, cb) sends tag 4, and the
        // reply lands in the third branch.
        if (response.tag==0 && callback != null) {
            // A reply already of the expected type is passed as is. Otherwise, such as a base
            // reply from an error, it is wrapped by that type's constructor, so the callback gets
            // its declared type.
            TWRispostaSurveyModel survey = response.response instanceof TWRispostaSurveyModel ?
                    (TWRispostaSurveyModel) response.response :
                    new TWRispostaSurveyModel(response.response);
            callback.onResponse(survey);
        } else if (response.tag==TAG_SAVE_RISPOSTA && callbackSave != null) {
            // The save callback takes the base model, so the reply is passed without conversion.
            callbackSave.onResponse(response.response);
        } else if (response.tag==TAG_GETCOMPLETE && callbackComplete != null) {
            TWRispostaSurveyCompletamentoModel survey = response.response instanceof TWRispostaSurveyCompletamentoModel ?
                    (TWRispostaSurveyCompletamentoModel) response.response :
                    new TWRispostaSurveyCompletamentoModel(response.response);
            callbackComplete.onResponse(survey);
        } else if (response.tag==TAG_GETLIST && callbackList != null) {
            TWRispostaSurveyListModel survey = response.response instanceof TWRispostaSurveyListModel ?
                    (TWRispostaSurveyListModel) response.response :
                    new TWRispostaSurveyListModel(response.response);
            callbackList.onResponse(survey);
        }else if (response.tag==TAG_COMPLETE_SURVEY && callbackCompleteSurvey != null) {
            TWRispostaCompleteSurveyModel survey = response.response instanceof TWRispostaCompleteSurveyModel ?
                    (TWRispostaCompleteSurveyModel) response.response :
                    new TWRispostaCompleteSurveyModel(response.response);
            callbackCompleteSurvey.onResponse(survey);
        }
    }
}
