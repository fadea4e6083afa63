/*
 * Supplies canned document responses instead of network calls. Each implemented fetch reads a JSON
 * string resource through the context held by the base view model, parses it with a date-aware
 * Gson, and passes the parsed model to the callback before the method returns. The request
 * arguments are never read, so every call of a given method yields the same result.
 */
package it.daldelin.worker.viewmodels.documento;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFileModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaUserDetailModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;
import it.daldelin.trenkpluslib.utils.JsonDateDeserializer;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.util.Date;

public class DocumentoViewModelMock extends BaseDocumentiViewModel {

    /**
     * One parser is shared by all methods. The registered Date adapter lets JsonDateDeserializer
     * turn date fields in the resource JSON into Date objects, so date text in those resources
     * must be in a form that deserializer accepts.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDateDeserializer())
            .create();

    public DocumentoViewModelMock(Context context) {
        super(context);
    }

    @Override
    public void fetchData(TWRichiestaDocumentiModel inputModel, ViewModelCallbacks<TWRispostaDocumentiModel> callback) {
        Log.d("DocumentoViewModelMock", "LISTA DOCUMENTI");
        // inputModel is ignored. Every call parses the same json_lista_documenti resource, and the
        // callback runs synchronously on the calling thread.
        final String json = contextBaseViewModel.getResources().getString(R.string.json_lista_documenti);
        TWRispostaDocumentiModel result = gson.fromJson(json, TWRispostaDocumentiModel.class);
        callback.onResponse(result);
    }

    @Override
    public void fetchRichiestaDocumento(TWRichiestaDocumentoModel inputModel, ViewModelCallbacks<TWRispostaDocumentoModel> callback) {
        Log.d("DocumentoViewModelMock", "DOCUMENTO");
        // The response is the same whatever is requested, taken from json_documento.
        final String json = contextBaseViewModel.getResources().getString(R.string.json_documento);
        TWRispostaDocumentoModel result = gson.fromJson(json, TWRispostaDocumentoModel.class);
        callback.onResponse(result);
    }

    @Override
    public void fetchDocumento(String fiddEnc, ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callback) {
    }

    @Override
    public void fetchPdf(String fiddEnc, ViewModelCallbacks<TWRispostaFileModel> callback) {

    }

    @Override
    public void firmaDocumento(TWDocumentoModel documento, String firma, boolean checkBoxAccetto, ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callback) {
        // This overload never reads a resource and always answers with an error model built by
        // newError, so callers using it always see a failure.
        callback.onResponse(new TWRispostaFirmaDocumentoModel(TWRispostaBaseModel.newError("Non implementato in Mock")));
    }

    @Override
    public void firmaDocumento(TWRichiestaFirmaDocumentoModel inputModel, ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callback) {
        Log.d("DocumentoViewModelMock", "FIRMA DOCUMENTO");
        // The outcome, success or error, depends only on the content stored in
        // json_documento_firma, not on the signature request.
        final String json = contextBaseViewModel.getResources().getString(R.string.json_documento_firma);
        TWRispostaFirmaDocumentoModel result = gson.fromJson(json, TWRispostaFirmaDocumentoModel.class);
        callback.onResponse(result);
    }

    @Override
    public boolean needsSignPasscode(TWDocumentoModel documento, boolean checkBoxAccetto) {
        // Returns true for every document and checkbox state, so callers always take the passcode
        // path.
        return true;
    }

    @Override
    public SignMethod getSignMethod(TWDocumentoModel documentoModel) {
        // Only a document whose FIDDEnc equals this fixed constant gets SecurityCard; any other
        // value, including a null FIDDEnc, gets MobileToken, because equals is called on the
        // literal.
        return ("TFU0UGhoUWhRM25veHFMakdBVnExdz09".equals(documentoModel.FIDDEnc) ?
                SignMethod.SecurityCard :
                SignMethod.MobileToken);
    }

    @Override
    public Uri getLocalPdfUri(String fiddEnc) {
        return null;
    }

    @Override
    public void fetchRichiestaDocumento(String idWorkFlowEnc, ViewModelCallbacks<TWRispostaDocumentoModel> callback) {

    }

    @Override
    public void getAgenteLinkState(ViewModelCallbacks<TWRispostaUserDetailModel> callback) {

    }

    @Override
    public void fetchDocumentoFirmato(String documentId, ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callback) {
        Log.d("DocumentoViewModelMock", "DOCUMENTO RELOAD");
        // documentId is ignored; the reload always returns the model parsed from
        // json_documento_firma_reload.
        final String json = contextBaseViewModel.getResources().getString(R.string.json_documento_firma_reload);
        TWRispostaWorkflowStarterFirmaModel result = gson.fromJson(json, TWRispostaWorkflowStarterFirmaModel.class);
        callback.onResponse(result);
    }
}
