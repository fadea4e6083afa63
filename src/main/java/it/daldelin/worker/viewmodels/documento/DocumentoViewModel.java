/*
 * Implements the document view model by sending one tagged TrenkPlusClient request per operation
 * and keeping the caller's callback in a field for that operation. When an answer comes back,
 * onTrenkPlusResponseSuccess and onTrenkPlusResponseError switch on the tag to pick that field, so
 * each operation keeps only its latest callback. Signing builds its request from the first
 * signature entry that is pending, not expired and authorized, plus settings read through
 * DataManager. A downloaded PDF goes to DataManager before the callback receives its path, and
 * getLocalPdfUri later turns the stored file into a Uri.
 */
package it.daldelin.worker.viewmodels.documento;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmaItemModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDownloadModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFileModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaUserDetailModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;
import it.daldelin.trenkpluslib.utils.MobileTokenUtils;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

public class DocumentoViewModel extends BaseDocumentiViewModel {

    /**
     * One callback slot per operation, filled on each call and read when the tagged response
     * arrives; a later call of the same kind replaces the slot, so overlapping requests all report
     * to the newest caller.
     */
    private ViewModelCallbacks<TWRispostaDocumentiModel> callbacks;
    /**
     * Shared by both fetchRichiestaDocumento overloads, and callbackDocumentoFirmato is likewise
     * shared by fetchDocumentoFirmato and fetchDocumento, each pair sending the same tag.
     */
    private ViewModelCallbacks<TWRispostaDocumentoModel> callbacksRichiestaDocumento;
    private ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbackRichiestaFirmaDocumento;
    private ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callbackDocumentoFirmato;
    private ViewModelCallbacks<TWRispostaFileModel> callbacksPDF;
    private ViewModelCallbacks<TWRispostaUserDetailModel> callbackUserDetail;

    /**
     * Written by getSignMethod with the entry it matched; firmaDocumento and needsSignPasscode do
     * not read it but search the list again through getFirmaCorrente.
     */
    private TWDocumentoFirmaItemModel firmaCorrente;

    @Deprecated
    ViewModelCallbacks<TWRispostaDownloadModel> callbacksRichiestaPaginaDocumento;

    /* --- CONSTRUCTOR --- */

    DocumentoViewModel(Context context) {
        super(context);
    }

    /* --- FETCH GET_DOCUMENTS --- */
    @Override
    public void fetchData(TWRichiestaDocumentiModel inputModel, ViewModelCallbacks<TWRispostaDocumentiModel> callbacks) {
        this.callbacks = callbacks;
        // TAG_GET makes both response handlers deliver the result to callbacks as a
        // TWRispostaDocumentiModel.
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET).request(TrenkPlusAPI.getDocumentiDaFirmare(inputModel));
    }

    /* --- FETCH GET RICHIESTA DOCUMENTO --- */
    @Override
    public void fetchRichiestaDocumento(TWRichiestaDocumentoModel inputModel, ViewModelCallbacks<TWRispostaDocumentoModel> callbacks) {
        this.callbacksRichiestaDocumento = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DETAIL).request(TrenkPlusAPI.getDocumentSummaryByFIDD(inputModel));
    }

    @Override
    public void fetchRichiestaDocumento(String idWorkFlowEnc, ViewModelCallbacks<TWRispostaDocumentoModel> callbacks) {
        this.callbacksRichiestaDocumento = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DETAIL).request(TrenkPlusAPI.getDocumentSummaryByIdWorkFlow(idWorkFlowEnc));

    }

    @Override
    public void fetchPdf(String fiddEnc, ViewModelCallbacks<TWRispostaFileModel> callbacks) {
        this.callbacksPDF = callbacks;
        // The encoded id travels with the request in contextValues rather than in a field; the
        // TAG_GET_PDF success branch reads it back to name the saved PDF, so overlapping downloads
        // each save under their own id.
        Dictionary<String, String> contextValues = new Hashtable<>();
        contextValues.put(DocumentoActivity.ARG_FIDD_ENC, fiddEnc);
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_PDF, contextValues).request(TrenkPlusAPI.downloadPDF(fiddEnc));
    }

    /* --- FIRMA DOCUMENTO --- */

    @Override
    public void firmaDocumento(TWDocumentoModel documento, String passcode, boolean accepted, ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbacks) {
        // A null document and a document without a pending signature entry both throw
        // IllegalArgumentException with the same message, before any request is built or any
        // callback stored.
        if (documento == null) {
            throw new IllegalArgumentException("documento non passato");
        }
        TWDocumentoFirmaItemModel firma = getFirmaCorrente(documento);
        if (firma == null) {
            throw new IllegalArgumentException("documento non passato");
        }
        int idWf = 0;
        if (documento.FirmaDigitaleWorkFlow != null) {
            idWf = documento.FirmaDigitaleWorkFlow.IdFirmaDigitaleWorkFlow;
        }
        // Agent ids, the passcode-check flags and the signature index are copied from the entry
        // getFirmaCorrente matched, so the request targets that one pending step; the workflow id
        // stays 0 when FirmaDigitaleWorkFlow is null.
        TWRichiestaFirmaDocumentoModel model = new TWRichiestaFirmaDocumentoModel();
        model.FIDDEnc = documento.FIDDEnc;
        model.Approvato = accepted;
        model.IdAgente = firma.IdAgente;
        model.IdAgenteFirmatario = firma.IdAgenteFirmatario;
        model.VerificaFirmaNegativo = firma.VerificaFirmaNegativo;
        model.VerificaFirmaPositivo = firma.VerificaFirmaPositivo;
        model.IdFirmaDigitaleWorkFlow = idWf;
        model.IndiceFirma = firma.IndiceFirma;
        model.TokenPassCode = passcode;
        // Settings reads and token slicing sit inside a catch-all: if any step throws, the fields
        // already set stay, the rest keep the model's defaults, and the request is still sent.
        try {
            model.ClientTimestamp = MobileTokenUtils.newTimestamp(DataManager.get(contextBaseViewModel).getSettingMillisecondsOffset());
            DataManager dataManager = DataManager.get(contextBaseViewModel);
            String userToken = dataManager.getSettingUserToken();
            // Key is the first half of the user token, at least one character: a 10-character
            // token gives its first 5, a 1-character token (1/2 = 0, raised to 1) gives itself; an
            // empty token makes substring(0, 1) throw, so ExtraInfo stays unset while the already
            // assigned ClientTimestamp is kept.
            model.Key = userToken == null ? null
                    : userToken.substring(0, Math.max(1, userToken.length() / 2));
            model.ExtraInfo = "IdAgenteSmartApp: " + dataManager.getSettingIdAgenteSmartApp();
        } catch (Exception ignored) {}
        // Delegates to the model overload, which stores the callback and sends the request under
        // TAG_FIRMA.
        firmaDocumento(model, callbacks);
    }

    @Override
    public void firmaDocumento(TWRichiestaFirmaDocumentoModel inputModel, ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbacks) {
        this.callbackRichiestaFirmaDocumento = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_FIRMA).request(TrenkPlusAPI.firmaDocumento(inputModel));
    }

    /* --- FETCH DOCUMENTO FIRMATO --- */
    @Override
    public void fetchDocumentoFirmato(String inpuModel, ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callbacks) {
        this.callbackDocumentoFirmato = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DOCUMENTO_FIRMATO).request(TrenkPlusAPI.tryGetDocumentByTokenFirma(inpuModel));
    }

    @Override
    public void fetchDocumento(String idWorkFlowStarterEnc, ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel> callbacks) {
        this.callbackDocumentoFirmato = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DOCUMENTO_FIRMATO).request(TrenkPlusAPI.tryGetDocumentByToken(idWorkFlowStarterEnc));
    }

    /**
     * Returns the first entry in list order that is pending (Stato 0), not expired and has
     * LivelloAutorizzazione above zero, or null when the document, its Firma or FirmeList is null
     * or nothing matches; getSignMethod tests the same condition, and the two must stay alike or a
     * screen could offer a sign method for which firmaDocumento then throws.
     */
    private TWDocumentoFirmaItemModel getFirmaCorrente(TWDocumentoModel documentoModel) {
        if (documentoModel == null || documentoModel.Firma == null ||
                documentoModel.Firma.FirmeList == null) {
            return null;
        }
        Iterator<TWDocumentoFirmaItemModel> iterator = documentoModel.Firma.FirmeList.iterator();
        while (iterator.hasNext()) {
            TWDocumentoFirmaItemModel f = iterator.next();
            if (f.Stato == 0 && !f.IsFirmaScaduta && f.LivelloAutorizzazione > 0) {
                return f;
            }
        }
        return null;
    }

    /**
     * Finds the same first pending entry as getFirmaCorrente and stores it in firmaCorrente; the
     * result then depends only on the stored mobile token state, MobileToken when it equals
     * MobileTokenManager.STATO_ATTIVO and SecurityCard otherwise.
     */
    @Override
    public SignMethod getSignMethod(TWDocumentoModel documentoModel) {
        if (documentoModel == null || documentoModel.Firma == null ||
                documentoModel.Firma.FirmeList == null) {
            return SignMethod.None;
        }
        for (TWDocumentoFirmaItemModel f : documentoModel.Firma.FirmeList) {
            if (f.Stato == 0 && !f.IsFirmaScaduta && f.LivelloAutorizzazione > 0) {
                firmaCorrente = f;
                return DataManager.get(contextBaseViewModel).getSettingStatoMobileToken() ==
                        MobileTokenManager.STATO_ATTIVO ? SignMethod.MobileToken : SignMethod.SecurityCard;
            }
        }
        return SignMethod.None;
    }

    /**
     * Answers true for a null document or one with no pending entry, so the caller asks for a
     * passcode; otherwise the flag for the chosen outcome decides, e.g. accepting with
     * VerificaFirmaPositivo 1 gives true, rejecting with VerificaFirmaNegativo 0 gives false.
     */
    @Override
    public boolean needsSignPasscode(TWDocumentoModel documentoModel, boolean accepted) {
        if (documentoModel == null) {
            return true;
        }
        TWDocumentoFirmaItemModel firma = getFirmaCorrente(documentoModel);
        if (firma == null) {
            return true;
        }
        return accepted ? firma.VerificaFirmaPositivo > 0 : firma.VerificaFirmaNegativo > 0;
    }

    @Override
    public void getAgenteLinkState(ViewModelCallbacks<TWRispostaUserDetailModel> callbacks) {
        this.callbackUserDetail = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_USER_DETAIL).request(TrenkPlusAPI.getAgenteLinkList());
    }

    /**
     * Copia un file in un'altra cartella.
     */
    private File copyFile(File src, File dstDir) throws IOException {
        // Returns null without touching the disk when either argument is null; otherwise the copy
        // keeps the source's name inside dstDir, creating that single directory level with mkdir
        // if missing and overwriting an existing file of the same name.
        File dstFile = null;
        if (src != null && dstDir != null) {
            if (!dstDir.exists()) {
                dstDir.mkdir();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sdf.format(new Date());
            dstFile = new File(dstDir.getPath() + "/" + src.getName());
            dstFile.createNewFile();
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dstFile).getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                // Closing sits in finally so both channels are released even when the transfer
                // throws; the IOException still reaches getLocalPdfUri.
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
        return dstFile;
    }

    @Override
    public Uri getLocalPdfUri(String idd) {
        // DataManager supplies the stored file for this id, which may be null.
        File pfd = DataManager.get(contextBaseViewModel).getPdfFile(idd);
        File nuovo = null;
        // On API 19 (KitKat) and below the PDF is first copied to the tmpDocDir folder on external
        // storage and that copy's Uri is preferred; a failed copy is printed and ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                // Salvataggio cartella tmp
                String pathDoc = Environment.getExternalStorageDirectory() + "/" + tmpDocDir;
                File tmp = new File(pathDoc);

                nuovo = copyFile(pfd, tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Falls back to the original file when no copy was made (newer API levels, a failed copy,
        // or a null pfd, for which copyFile returns null), and to null when DataManager had no
        // file.
        if (nuovo != null) {
            return Uri.fromFile(nuovo);
        } else if (pfd != null) {
            return Uri.fromFile(pfd);
        } else {
            return null;
        }
    }

    /* --- RESPONSE --- */

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        // Each tag picks its callback slot; a payload of an unexpected type, or an empty slot, is
        // dropped and no callback runs.
        switch (response.tag) {
            case TAG_GET:
                if (callbacks != null && response.response instanceof TWRispostaDocumentiModel) {
                    callbacks.onResponse((TWRispostaDocumentiModel) response.response);
                }
                break;
            case TAG_GET_DETAIL:
                if (callbacksRichiestaDocumento != null && response.response instanceof TWRispostaDocumentoModel) {
                    callbacksRichiestaDocumento.onResponse((TWRispostaDocumentoModel) response.response);
                }
                break;
            case TAG_FIRMA:
                if (callbackRichiestaFirmaDocumento != null && response.response instanceof TWRispostaFirmaDocumentoModel) {
                    callbackRichiestaFirmaDocumento.onResponse((TWRispostaFirmaDocumentoModel) response.response);
                }
                break;
            case TAG_GET_DOCUMENTO_FIRMATO:
                if (callbackDocumentoFirmato != null && response.response instanceof TWRispostaWorkflowStarterFirmaModel) {
                    callbackDocumentoFirmato.onResponse((TWRispostaWorkflowStarterFirmaModel) response.response);
                }
                break;
            case TAG_GET_PDF:
                // The download arrives as raw bytes in a TWRispostaDownloadModel; they are passed
                // to DataManager.savePdf under the id carried in contextValues, and the callback
                // receives a TWRispostaFileModel holding the returned path, not the bytes.
                if (callbacksPDF != null && response.response instanceof TWRispostaDownloadModel && response.contextValues != null) {
                    String fiddEnc = response.contextValues.get(DocumentoActivity.ARG_FIDD_ENC);
                    byte[] content = ((TWRispostaDownloadModel) response.response).content;
                    String path = DataManager.get(contextBaseViewModel).savePdf(fiddEnc, content);
                    callbacksPDF.onResponse(new TWRispostaFileModel(path));
                }
                break;
            case TAG_GET_USER_DETAIL:
                if (callbackUserDetail != null && response.response instanceof TWRispostaUserDetailModel) {
                    callbackUserDetail.onResponse((TWRispostaUserDetailModel) response.response);
                }
                break;
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        // Every tag handled here still calls its callback, wrapping the raw response.response in
        // the expected model type, so callers get an answer on both paths and must inspect the
        // model to tell failure from success.
        switch (response.tag) {
            case TAG_GET:
                if (callbacks != null) {
                    callbacks.onResponse(new TWRispostaDocumentiModel(response.response));
                }
                break;
            case TAG_GET_DETAIL:
                if (callbacksRichiestaDocumento != null) {
                    callbacksRichiestaDocumento.onResponse(new TWRispostaDocumentoModel(response.response));
                }
                break;
            case TAG_FIRMA:
                if (callbackRichiestaFirmaDocumento != null) {
                    callbackRichiestaFirmaDocumento.onResponse(new TWRispostaFirmaDocumentoModel(response.response));
                }
                break;
            case TAG_GET_DOCUMENTO_FIRMATO:
                if (callbackDocumentoFirmato != null) {
                    callbackDocumentoFirmato.onResponse(new TWRispostaWorkflowStarterFirmaModel(response.response));
                }
                break;
            case TAG_GET_PDF:
                if (callbacksPDF != null) {
                    // A failed download saves nothing; the file model is built from the raw error
                    // response instead of a path.
                    callbacksPDF.onResponse(new TWRispostaFileModel(response.response));
                }
                break;
            case TAG_GET_USER_DETAIL:
                if (callbackUserDetail != null) {
                    callbackUserDetail.onResponse(new TWRispostaUserDetailModel(response.response));
                }
                break;
        }
    }
}
