/*
 * Declares the document operations a screen can call, each reporting through a ViewModelCallbacks:
 * listing documents to sign, loading a document summary, downloading its PDF, signing or rejecting
 * it, fetching the signed result and reading the agent link state. newInstance always returns a
 * DocumentoViewModel, which implements them as TrenkPlusClient requests whose integer tags route
 * each response back to the matching callback. The sign helpers let a screen decide, before
 * calling firmaDocumento, which sign method applies and whether a passcode must be asked for.
 */
package it.daldelin.worker.viewmodels.documento;

import android.content.Context;
import android.net.Uri;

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
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseDocumentiViewModel extends BaseViewModel {

    /**
     * These tags route each response to its callback. They must differ from each other and from
     * TAG_GET and TAG_GET_DETAIL, which DocumentoViewModel uses for the list and summary requests.
     */
    static final int TAG_FIRMA = 4;
    static final int TAG_GET_DOCUMENTO_FIRMATO = 5;
    static final int TAG_GET_PDF = 6;
    static final int TAG_GET_USER_DETAIL = 7;
    protected static final int TAG_GET_PAGE=3;



    /* --- Cartella dove vengono copiati i file pdf --- */
    public static final String tmpDocDir = "tmpAndroidTrenkWalderApp";


    /* --- SIGN --- */

    public enum SignMethod {
        /**
         * None means the document has no pending signature entry; otherwise DocumentoViewModel
         * returns MobileToken when the stored mobile token state is active and SecurityCard in
         * every other case.
         */
        None,
        SecurityCard,
        MobileToken
    }


    /* --- CONSTRUCTOR --- */

    public static BaseDocumentiViewModel newInstance(Context context) {
        // The factory is the only way to get an instance from outside this package, since the
        // constructor below is package-private.
        return new DocumentoViewModel(context);
    }

    BaseDocumentiViewModel(Context context) {
        super(context);
    }

    /* --- FETCH GET_DOCUMENTS --- */

    public abstract void fetchData(TWRichiestaDocumentiModel inputModel,
                                   ViewModelCallbacks<TWRispostaDocumentiModel> callbacks);

    /* --- FETCH GET RICHIESTA DOCUMENTO --- */

    public abstract void fetchRichiestaDocumento(String idWorkFlowEnc, ViewModelCallbacks<TWRispostaDocumentoModel> callbacks);
    /**
     * Both overloads use the same callback slot and response tag, so a second summary request sent
     * before the first answers redirects both answers to the newer callback.
     */
    public abstract void fetchRichiestaDocumento(TWRichiestaDocumentoModel inputModel,
                                                 ViewModelCallbacks<TWRispostaDocumentoModel> callbacks);

    /* --- Get a pdf by its encoded id --- */
    public abstract void fetchPdf(String fiddEnc,
                                  ViewModelCallbacks<TWRispostaFileModel> callbacks);

    /* --- GET AGENTE LINK STATE --- */
    public abstract void getAgenteLinkState(ViewModelCallbacks<TWRispostaUserDetailModel> callbacks);

    /* --- FIRMA DOCUMENTO ---- */
    public abstract void firmaDocumento(TWRichiestaFirmaDocumentoModel inputModel,
                                        ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbacks);

    /**
     * Builds the signing request from the document's first pending signature entry and from device
     * settings, then sends it like the model overload; throws IllegalArgumentException for a null
     * document or one with nothing pending.
     */
    public abstract void firmaDocumento(TWDocumentoModel documento,
                                        String passcode,
                                        boolean accepted,
                                        ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbacks);

    /* --- FETCH DOCUMENTO FIRMATO --- */
    public abstract void fetchDocumentoFirmato(String inpuModel,
                                               ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callbacks);

    /* --- FETCH DOCUMENTO --- */
    public abstract void fetchDocumento(String idWorkFlowStarterEnc,
                                        ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callbacks);

    /* --- DOCUMENT SIGN UTILITIES --- */

    public abstract SignMethod getSignMethod(TWDocumentoModel documentoModel);

    /**
     * True when the passcode-check flag for the chosen outcome (accept or reject) is set on the
     * pending entry, and also when there is no document or no pending entry.
     */
    public abstract boolean needsSignPasscode(TWDocumentoModel documentoModel,
                                              boolean accepted);

    /**
     * Uri of the locally stored PDF for the id, or null when none is stored; on API 19 and older
     * it points to a copy on external storage.
     */
    public abstract Uri getLocalPdfUri(String idd);
}
