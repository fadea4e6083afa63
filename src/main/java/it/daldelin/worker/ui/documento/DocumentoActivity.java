/*
 * Shows one server-side document, lets the user accept or refuse its signature, and shares the
 * local PDF copy. onStart calls digestArguments, which picks one identifier from the launching
 * intent: a document id, a workflow id or a workflow starter id. It then asks the view model for
 * the document. The document response stores mDocumento, picks the first signature still open and
 * adds the viewer fragment under DOCUMENT_VIEWER_TAG if it is not already there.
 * onAcconsenti/onRifiuta run firmaDocumento, which sends the signature, fetches the signed result
 * and relaunches this activity with ACTION_OPEN_SIGNED.
 */
package it.daldelin.worker.ui.documento;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.radaee.pdf.Global;

import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentoModel;
import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoDaFirmareModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmaItemModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.entity.TWWorkflowStarterFirmaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;

import java.io.File;
import java.io.Serializable;

/**
 * Acts as the callback target for document responses, login, the sign dialog and fingerprint
 * authentication, so that all results come back to the same fields.
 */
public class DocumentoActivity extends BaseActivity implements LoginManager.Callbacks, ViewModelCallbacks<TWRispostaDocumentoModel>, DocumentoSignupDialog.DocumentDialogListener, FingerprintDialog.Callbacks {

    /**
     * Intent extra keys that digestArguments checks, in its own fixed order, to decide how the
     * document is loaded.
     */
    public static final String ARG_FIDD_ENC = "it.daldelin.worker.ui.documento.ARG_FIDD_ENC";
    public static final String ARG_DOCUMENT_TITLE = "it.daldelin.worker.ui.documento.ARG_DOCUMENT_TITLE";
    public static final String ARG_ID_WF_ENC = "it.daldelin.worker.ui.documento.ARG_ID_WF_ENC";
    public static final String ARG_ID_WF_STARTER_ENC = "it.daldelin.worker.ui.documento.ARG_ID_WF_STARTER_ENC";
    public static final String ARG_DOCUMENTO = "it.daldelin.worker.ui.documento.ARG_DOCUMENTO";

    /**
     * Private, so this branch of digestArguments is reached only through openSignedDocument's
     * relaunch after a signature.
     */
    private static final String ACTION_OPEN_SIGNED = "it.daldelin.worker.ui.documento.ACTION_OPEN_SIGNED";
    /**
     * Used to find the viewer fragment again, both to avoid adding it twice and to forward
     * fingerprint results to it.
     */
    private static final String DOCUMENT_VIEWER_TAG = "it.daldelin.worker.ui.documento.DOCUMENT_VIEWER_TAG";

    /**
     * digestArguments sets at most one of these three identifiers per launch, and onStart checks
     * them in the order fiddEnc, workFlowEnc, idWfStarterEnc.
     */
    private String workFlowEnc;
    private String fiddEnc;
    private String documentTitle;
    private String idWfStarterEnc;

    private View mProgress;
    private BaseDocumentiViewModel mViewModel;
    private TWDocumentoModel mDocumento;
    /**
     * First signature entry with Stato 0, not expired and LivelloAutorizzazione above 0; it is
     * null when there is none, and it is recomputed on every document response.
     */
    private TWDocumentoFirmaItemModel firmaCorrente;
    /**
     * 0 when the loaded document has no FirmaDigitaleWorkFlow.
     */
    private int idFirmaDigitaleWorkflow;
    /**
     * Null until onCreateOptionsMenu has run, which is why updateShareAction checks it first.
     */
    private MenuItem shareItem;
    /**
     * Becomes true only when the activity is opened with a TWDocumentoDaFirmareModel as the
     * "detail" extra.
     */
    private boolean inSignDocuments = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documento);
        // Created here because onStart, which runs after onCreate, uses it straight away.
        mViewModel = BaseDocumentiViewModel.newInstance(this);
        mProgress = findViewById(R.id.progress);

        // the PDF library is activated with a different key for the branded build
        if(TWApplication.isBranded()) {
            Global.Init(this, 0, "EXAMPLE COMPANY", "licensee@company.example", "PDF_LICENSE_KEY_BRANDED");
        }else{
            Global.Init(this, 0, "EXAMPLE COMPANY", "licensee@company.example", "PDF_LICENSE_KEY");
        }
        Global.debug_mode = false;


    }

    /**
     * Deletes recursively and returns only the result of deleting path itself, so failures on
     * nested entries are ignored; if listFiles returns null it returns true without deleting
     * anything, and for a missing path it returns path.delete(), which is false.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the document only while none is loaded, so a restart after a successful
        // response does not fetch it again; until then each start parses the intent again.
        if(mDocumento==null){
            TWRichiestaDocumentoModel request = new TWRichiestaDocumentoModel();

            digestArguments();
            // An intent that carries both ARG_FIDD_ENC and ARG_ID_WF_ENC leaves only fiddEnc set,
            // because digestArguments tests ARG_FIDD_ENC first, so the document is fetched by
            // FiddEnc.
            if(fiddEnc!=null && !fiddEnc.isEmpty()) {
                request.FiddEnc = fiddEnc;
                mViewModel.fetchRichiestaDocumento(request, this);
            }else if(workFlowEnc!=null && !workFlowEnc.isEmpty()) {
               mViewModel.fetchRichiestaDocumento(workFlowEnc, this);
            }else if(idWfStarterEnc!=null && !idWfStarterEnc.isEmpty()){
               // Two-step load: the starter response supplies a FIDDEnc, and
               // onResponse(TWRispostaWorkflowStarterFirmaModel) uses it to fetch the document
               // itself.
               mViewModel.fetchDocumento(idWfStarterEnc,new ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel>() {
                    @Override
                    public void onResponse(TWRispostaWorkflowStarterFirmaModel response) {
                        DocumentoActivity.this.onResponse(response);
                    }
                });
            }
        }

        // The toolbar title is always "Documento"; documentTitle goes only to the viewer fragment.
        setToolbar(R.id.toolbar_detail,"Documento");

    }

    /**
     * Second step of the starter path; it does nothing if the starter response left fiddEnc empty.
     */
    private void fetchDocumentByFiddEnc(){
        TWRichiestaDocumentoModel request = new TWRichiestaDocumentoModel();
        if(fiddEnc!=null && !fiddEnc.isEmpty()){
            request.FiddEnc = fiddEnc;
            mViewModel.fetchRichiestaDocumento(request, this);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void digestArguments() {
        // The "detail" extra may be any of several model types, and the instanceof chain below
        // tells them apart; the order of the branches sets precedence, so typed models win over
        // the plain string extras that come after them.
        Serializable argDetail = getIntent().getSerializableExtra("detail");

        // Relaunch after signing: if the server reports that no document was created, fiddEnc is
        // cleared so onStart sends no request, and the server message is shown instead.
        if (ACTION_OPEN_SIGNED.equals(getIntent().getAction())) {

            fiddEnc = getIntent().getStringExtra(ARG_FIDD_ENC);
            documentTitle = getIntent().getStringExtra(ARG_DOCUMENT_TITLE);


            TWWorkflowStarterFirmaModel model = (TWWorkflowStarterFirmaModel) getIntent().getSerializableExtra("detail");
            if (model != null) {
                if (!model.IsDocumentoCreato) {
                    fiddEnc = null;
                    showAlert(model.Messaggio);
                }
            }
        } else if (argDetail instanceof TWDocumentoDaFirmareModel) {
            TWDocumentoDaFirmareModel doc = (TWDocumentoDaFirmareModel) argDetail;
            fiddEnc = doc.FIDDEnc;
            documentTitle = doc.LinkLabel;
            inSignDocuments = true;
        } else if (argDetail instanceof TWArchivioDocumentoModel) {
            TWArchivioDocumentoModel doc = (TWArchivioDocumentoModel) argDetail;
            fiddEnc = doc.FIDDEnc;
            documentTitle = doc.Bookmark;
        } else if (getIntent().getStringExtra(ARG_FIDD_ENC) != null) {
            fiddEnc = getIntent().getStringExtra(ARG_FIDD_ENC);
            documentTitle = getIntent().getStringExtra(ARG_DOCUMENT_TITLE);
        } else if (getIntent().getStringExtra(ARG_ID_WF_ENC) != null) {
            workFlowEnc = getIntent().getStringExtra(ARG_ID_WF_ENC);
            documentTitle = "Documento";
        }
        else if (argDetail instanceof TWAziendaSasMovimentiGetListByIdCTPModel) {
            workFlowEnc =  ((TWAziendaSasMovimentiGetListByIdCTPModel)argDetail).IdWFVoucherDipEnc;
            documentTitle = "Voucher";
        }else if (getIntent().getStringExtra(ARG_ID_WF_STARTER_ENC) != null){
            idWfStarterEnc = getIntent().getStringExtra(ARG_ID_WF_STARTER_ENC);
            // Uses the caller's title when given, otherwise "Documento".
            documentTitle = getIntent().getStringExtra(ARG_DOCUMENT_TITLE)!=null?getIntent().getStringExtra(ARG_DOCUMENT_TITLE):"Documento";
        } else {
            // No identifier was found, so every id stays null and onStart sends no request; the
            // spinner is hidden and the intent contents are reported.
            showAlert("Impossibile caricare il documento");
            StringBuilder msg = new StringBuilder("Impossibile caricare il documento");
            msg.append("\nargDetail: ").append(argDetail != null ? argDetail.toString() : "null").append(getIntentTrace());
            reportError(msg.toString());
            mProgress.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_documento, menu);

        shareItem = menu.findItem(R.id.action_share);
        // Stays disabled until updateShareAction finds a local PDF.
        shareItem.setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;
        if (item.getItemId() == android.R.id.home) {
            // Up always navigates to HomeActivity, with the same slide-out animation as back.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            consume = true;
        } else {
            consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On API level 19 and below, the temporary document folder on external storage is removed
        // on every resume.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            final String dst = Environment.getExternalStorageDirectory() + "/" + BaseDocumentiViewModel.tmpDocDir;
            final File tmpFolder = new File(dst);
            if (tmpFolder != null) {
                deleteDirectory(tmpFolder);
            }
        }
    }

    /**
     * Enables sharing only when the view model returns a local URI for the current fiddEnc;
     * otherwise the item is disabled again.
     */
    public void updateShareAction() {
        if (shareItem != null) {
            Uri fileUri = mViewModel.getLocalPdfUri(fiddEnc);
            if (fileUri != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.setType("application/pdf");
                shareActionProvider.setShareIntent(shareIntent);

                shareItem.setEnabled(true);
            } else {
                shareItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    /**
     * On success with a created document, stores the new fiddEnc and chains into the document
     * fetch; otherwise it shows the server message or a fallback text and hides loading.
     */
    public void onResponse(TWRispostaWorkflowStarterFirmaModel response) {
        if (response.isOk()) {
            if (response.Dati != null && response.Dati.IsDocumentoCreato) {
                fiddEnc = response.Dati.FIDDEnc;
                fetchDocumentByFiddEnc();
            } else {
                showAlert(response.Dati != null ? response.Dati.Messaggio : "Impossibile aprire il documento");
                hideLoading();
            }

        } else {
            showAlert(response.descrizione);
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResponse(TWRispostaDocumentoModel response) {
        // A failed document response is only logged and the spinner hidden; no alert is shown and
        // no fragment is added.
        if (!response.isOk()) {
            Log.d("BASE_ACTIVITY", "Error " + response.errore + ":" + response.descrizione);
            mProgress.setVisibility(View.INVISIBLE);
            return;
        }

        if (isFinishing()) return;

        mDocumento = response.Dati;
        // Must come after mDocumento is assigned, because getIdFirmaDigitaleWorkflow reads it.
        idFirmaDigitaleWorkflow = getIdFirmaDigitaleWorkflow();
        firmaCorrente = null;
        // Example: for FirmeList [Stato 1; Stato 0 but expired; Stato 0 with level 2], the third
        // entry becomes firmaCorrente.
        if (response.Dati.Firma != null && response.Dati.Firma.FirmeList != null) {
            for (TWDocumentoFirmaItemModel f : response.Dati.Firma.FirmeList) {
                if (f.Stato == 0 && !f.IsFirmaScaduta && f.LivelloAutorizzazione > 0) {
                    firmaCorrente = f;
                    break;
                }
            }
        }

        mProgress.setVisibility(View.INVISIBLE);

        Fragment root = getSupportFragmentManager().findFragmentByTag(DOCUMENT_VIEWER_TAG);
        // Adds the viewer only once; commitAllowingStateLoss lets the commit go through even if
        // the response arrives after the activity state was saved.
        if (root == null || !root.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DocumentoViewerTabsFragment fragment = DocumentoViewerTabsFragment.newInstance(documentTitle, mDocumento);
            ft.add(R.id.activity_documento_detail, fragment, DOCUMENT_VIEWER_TAG);
            ft.commitAllowingStateLoss();
        }

        // When the document was loaded by workflow id, its FIDDEnc is known only now, and it is
        // stored so getFiddEnc and the share lookup can use it.
        if(workFlowEnc!=null && !workFlowEnc.isEmpty()){
            fiddEnc = response.Dati.FIDDEnc;
        }
    }

    TWDocumentoModel getDocumento() {
        return mDocumento;
    }

    String getFiddEnc() {
        // Never returns null; a missing id becomes "".
        return fiddEnc != null && !fiddEnc.isEmpty() ? fiddEnc : "";
    }

    @Deprecated
    boolean needsSigning() {
        BaseDocumentiViewModel.SignMethod signMethod = getSignMethod();
        return BaseDocumentiViewModel.SignMethod.None == signMethod;
    }

    BaseDocumentiViewModel.SignMethod getSignMethod() {
        // mDocumento is still null before the first response arrives.
        return mViewModel.getSignMethod(mDocumento);
    }

    protected int getIdFirmaDigitaleWorkflow() {
        // Requires a loaded mDocumento.
        return mDocumento.FirmaDigitaleWorkFlow != null ? mDocumento.FirmaDigitaleWorkFlow.IdFirmaDigitaleWorkFlow : 0;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onAcconsenti(String code) throws IllegalArgumentException {
        firmaDocumento(code, true);
    }

    @Override
    public void onRifiuta(String code) throws IllegalArgumentException {
        firmaDocumento(code, false);
    }

    /**
     * Shows loading, sends the signature, then fetches the signed result with the returned starter
     * id and opens it; every exit path of the callbacks hides loading.
     */
    private void firmaDocumento(String token, final boolean accepted) throws IllegalArgumentException {
        ViewModelCallbacks<TWRispostaFirmaDocumentoModel> callbackRichiestFirmaDocumento = new ViewModelCallbacks<TWRispostaFirmaDocumentoModel>() {
            @Override
            public void onResponse(TWRispostaFirmaDocumentoModel response) {
                if (isFinishing()) {
                    hideLoading();
                    return;
                } else if (!response.isOk()) {
                    Log.d("BASE_ACTIVITY", response.descrizione);
                    hideLoading();
                    return;
                }

                String starterFirmeEnc = response.Dati.IdFirmaDigitaleWorkflowStarterFirmeEnc;
                mViewModel.fetchDocumentoFirmato(starterFirmeEnc, new ViewModelCallbacks<TWRispostaWorkflowStarterFirmaModel>() {
                    @Override
                    public void onResponse(TWRispostaWorkflowStarterFirmaModel response) {
                        hideLoading();
                        if (!response.isOk()) {
                            Log.d("BASE_ACTIVITY", response.descrizione);
                            return;
                        }

                        openSignedDocument(response.Dati);
                    }
                });

            }
        };

        showLoading("Firma in corso");
        mViewModel.firmaDocumento(mDocumento, token, accepted, callbackRichiestFirmaDocumento);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing DocumentoActivity in the
     * task, so the signed document replaces the current view instead of stacking on top of it.
     */
    private void openSignedDocument(TWWorkflowStarterFirmaModel model) {
        Intent intent = new Intent(this, DocumentoActivity.class);
        intent.setAction(ACTION_OPEN_SIGNED);
        intent.putExtra(ARG_FIDD_ENC, model.FIDDEnc);
        intent.putExtra("detail", model);
        intent.putExtra(ARG_DOCUMENT_TITLE, documentTitle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public boolean needsSignPasscode(boolean firmaDocumento) {
        // Without a view model, a passcode is assumed to be needed.
        return mViewModel != null ? mViewModel.needsSignPasscode(mDocumento, firmaDocumento) : true;
    }

    public boolean isInSignDocuments(){
        return inSignDocuments;
    }

    @Override
    public void onFingerprintAuthCompleted(boolean success) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DOCUMENT_VIEWER_TAG);
        // Casts the fragment found by the tag to DocumentoViewerTabsFragment and passes the
        // fingerprint result on to it.
        DocumentoViewerTabsFragment documentoViewerTabsFragment = (DocumentoViewerTabsFragment) fragment;
        documentoViewerTabsFragment.onFingerprintAuthCompleted(success);
    }
}
