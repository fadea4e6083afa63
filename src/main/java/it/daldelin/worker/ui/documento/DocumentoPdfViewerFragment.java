package it.daldelin.worker.ui.documento;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.PDFAssetStream;
import com.radaee.view.VPage;

import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmaItemModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFileModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.FragmentUtils;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DocumentoPdfViewerFragment extends Fragment implements
        View.OnClickListener, DocumentoSignupDialog.DocumentDialogListener,
        PDFLayoutView.PDFLayoutListener, ViewModelCallbacks<TWRispostaFileModel>, Document.PDFFontDelegate {

    public static final String ARG_IS_IN_SIGNABLE_DOCUMENTS = "is_in_signable_documents";
    private static final String TAG = "DOCUMENTO_PDF_VIEWER";
    private boolean needAttivazioneToken;
    private int     idFirmaDigitaleWorkflow;
    private boolean isInSignableDocuments;

    public static DocumentoPdfViewerFragment newInstance(boolean isInSignableDocuments) {
        Bundle args = new Bundle();
        DocumentoPdfViewerFragment fragment = new DocumentoPdfViewerFragment();
        // Stored in the arguments bundle so the flag survives fragment recreation. onCreate reads
        // it back with a default of false.
        args.putBoolean(ARG_IS_IN_SIGNABLE_DOCUMENTS, isInSignableDocuments);
        fragment.setArguments(args);
        return fragment;
    }


    private TWRispostaWorkflowStarterFirmaModel workflowStarterFirmaModel;
    private TWRispostaDocumentoModel            rispostaDocumentoModel;
    private TWRispostaFirmaDocumentoModel       rispostaFirmaDocumentoModel;
    private TWDocumentoFirmaItemModel firmaCorrente;
    private BaseDocumentiViewModel mViewModel;

    private RelativeLayout mPdfContainer;
    private PDFLayoutView mPdfView;
    private Button mRifiuta;
    private Button mAcconsenti;
    private Button mAttivaToken;
    private DocumentoSignupDialog dialogSignUp;

    //Radaee
    private Document mDoc;
    private PDFAssetStream mAssetStream;
    private PDFViewController mPdfController;
    private boolean mNeedSaveDoc;
    private int countPageLoaded = 1;

    private List<String> mPages = new ArrayList<String>();
    private boolean mModified = false;
    static private int m_tmp_index = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = BaseDocumentiViewModel.newInstance(getActivity());
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_documento));
        isInSignableDocuments = getArguments().getBoolean(ARG_IS_IN_SIGNABLE_DOCUMENTS, false);
        needAttivazioneToken = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pdf_documento_viewer, null);
        mPdfContainer = (RelativeLayout)root.findViewById(R.id.pdf_container);
        mPdfView = (PDFLayoutView)root.findViewById(R.id.pdf_view);

        mRifiuta = (Button)root.findViewById(R.id.rifiuta);
        mAcconsenti = (Button)root.findViewById(R.id.acconsenti);
        mAttivaToken = (Button)root.findViewById(R.id.button_attiva_token);

        mRifiuta.setOnClickListener(this);
        mAcconsenti.setOnClickListener(this);
        mAttivaToken.setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The buttons are set up before the PDF is loaded, so they do not wait on the download.
        setupSigningButtonsVisibility();

        //Carica il pdf
        String fiddEnc = getFiddEnc();
        if (!fiddEnc.isEmpty()) {
            mViewModel.fetchPdf(getFiddEnc(), this);
        }
    }

    private DocumentoActivity getDocumentoActivity() {
        return (DocumentoActivity)getActivity();
    }

    private String getFiddEnc() {
        return getDocumentoActivity().getFiddEnc();
    }

    private void setupSigningButtonsVisibility() {
        View view = getView();
        if (view == null) return;

        View buttonsContainer = view.findViewById(R.id.buttons_container);
        View buttonContainerAttivaToken = view.findViewById(R.id.buttons_container_attiva_token);

        // The order of checks matters. An active mobile token shows accept and refuse. Failing
        // that, a token that can be activated shows the activation button. Failing both, the
        // banner appears only when there is no security card. With a card and no token, neither
        // container is changed here.
        if (canSignDocument()) {
            if (hasMobileToken()) {
                buttonsContainer.setVisibility(View.VISIBLE);
                buttonContainerAttivaToken.setVisibility(View.GONE);
            }
            else if (canActivateMobileToken()) {
                buttonsContainer.setVisibility(View.GONE);
                buttonContainerAttivaToken.setVisibility(View.VISIBLE);
            }
            else if (!hasSecurityCard()) {
                buttonsContainer.setVisibility(View.GONE);
                showBanner(getString(R.string.documento_banner_no_attivazione_token),
                           getString(R.string.documento_banner_no_attivazione_token_extended));
            }
        }
        else {
            // Signing is not possible. The buttons are hidden, and the banner is shown only when
            // the viewer was opened from the signable-documents list.
            buttonsContainer.setVisibility(View.GONE);
            if (isInSignableDocuments)
                showBanner(getString(R.string.documento_banner_no_firma),
                           getString(R.string.documento_banner_no_firma_extended));
        }
    }

    private boolean canSignDocument() {
        // SignMethod.None means the document cannot be signed in this activity.
        return ((DocumentoActivity)getActivity()).getSignMethod() != BaseDocumentiViewModel.SignMethod.None;
    }

    private boolean hasMobileToken() {
        return MobileTokenManager.isMobileTokenActive(getActivity());
    }

    private boolean hasSecurityCard() {
        // Only a stored state of exactly 1 counts as having a security card.
        return (DataManager.get(getActivity()).getSettingStatoSecurityCard() == 1);
    }

    private boolean canActivateMobileToken() {
        return MobileTokenManager.canActivateTokenActive(getActivity());
    }

    private boolean needsSignPasscode(boolean accepted) {
        return ((DocumentoActivity)getActivity()).needsSignPasscode(accepted);
    }

    @Override
    public void onResponse(TWRispostaFileModel response) {
        // The response can arrive after the fragment has left its activity. In that case it is
        // ignored: a removed fragment is not added, though it is not detached either.
        if (!isAdded()) return;
        
        if (response.isOk()) {
            String pdfPath = response.filePath;

            mDoc = new Document();
            // The document is opened with an empty password. The result code is handled by
            // digestOpenResult after the cache and font delegate are set.
            int ret = mDoc.Open(pdfPath, "");
            // The cache file name comes from a static counter, so every document opened in this
            // process gets its own temp file, even across fragment instances. %08x gives eight
            // zero-padded hex digits, so index 26 becomes "temp0000001a.dat".
            mDoc.SetCache(String.format("%s/temp%08x.dat", Global.tmp_path, m_tmp_index));
            m_tmp_index++;
            mDoc.SetFontDel(this);
            digestOpenResult(ret);

            //Update share action
            if (getDocumentoActivity() != null) {
                getDocumentoActivity().updateShareAction();
            }
        }
        else
            Log.d(TAG, "Error opening pdf for fiddEnc:" + getFiddEnc());
    }

    private void openAssetPdf(String pdf_asset){
        // The stream is kept in a field so onStop can close it after the document that reads from
        // it.
        mAssetStream = new PDFAssetStream();
        mAssetStream.open(getActivity().getAssets(), pdf_asset);
        mDoc = new Document();
        int ret = mDoc.OpenStream(mAssetStream, "");
        digestOpenResult(ret);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view releases the document first, then the document is closed and nulled. The asset
        // stream, if any, is closed after the document that reads from it. onResume fetches and
        // opens the PDF again. The lock waits for a preparePdf still running on the loading thread.
        mPdfView.PDFClose();
        synchronized (this) {
            if( mDoc != null ) mDoc.Close();
            mDoc = null;
        }
        if( mAssetStream != null ){
            mAssetStream.close();
            mAssetStream = null;
        }
    }

    // Maps the Radaee open result code to the loading task or an error message
    private final void digestOpenResult(int ret){
        switch(ret){
            case 0:
            {
                // Code 0 is the only success path. Documents loaded this way are opened with
                // need_save false.
                OpenTask task = new OpenTask(false, this);
                task.execute();
            }
            break;
            case -1:
                onFail("Open Failed: Invalid Password");
                break;
            case -2:
                onFail("Open Failed: Unknown Encryption");
                break;
            case -10:
                onFail("Open Failed: Access denied or Invalid path");
                break;
            case -3:
                onFail("Open Failed: Damaged or Invalid PDF file");
                break;
            default:
                onFail("Open Failed: Unknown Error");
                break;
        }
    }

    private void onFail(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        Log.d(TAG, s);
    }

    @Override
    public void onClick(View v) {
        if (v == mRifiuta) {
            handleButtonClick(false);
        } else if (v == mAcconsenti) {
            handleButtonClick(true);
        } else if (v == mAttivaToken ) {
            openArrivazioneToken();
        }
    }

    private void handleButtonClick(boolean accepted) {
        // Without a passcode, the decision goes straight to the delegate with a null code. With
        // one, the dialog collects the code and reports back through onAcconsenti or onRifiuta.
        boolean needsPasscode = needsSignPasscode(accepted);
        if (accepted) {
            if (needsPasscode)
                showAcconsentiAlert();
            else
                onAcconsenti(null);
        }
        else {
            if (needsPasscode)
                showRifiutaAlert();
            else
                onRifiuta(null);
        }
    }

    private TWDocumentoModel getDocumento() {
        return ((DocumentoActivity)getActivity()).getDocumento();
    }

    private BaseDocumentiViewModel.SignMethod getSignMethod() {
        return ((DocumentoActivity)getActivity()).getSignMethod();
    }

    private boolean getNeedsSigning() {
        return ((DocumentoActivity)getActivity()).needsSigning();
    }

    private int getStatoAttivazioneToken() {
        return DataManager.get(getContext()).getSettingStatoMobileToken();
    }

    private void openArrivazioneToken() {
        Intent intentTokenAttivazione   = MobileTokenManager.get(getActivity()).getIntent();
        if (intentTokenAttivazione != null) {
            NavigationManager.get().navigate(getActivity(), intentTokenAttivazione);
        }
    }

    private void showAcconsentiAlert() {
        BaseDocumentiViewModel.SignMethod signMethod = getSignMethod();
        dialogSignUp = DocumentoSignupDialog.newInstance(signMethod, DocumentoSignupDialog.Action.ACCONSENTI);
        dialogSignUp.show(getChildFragmentManager(), "alert");
    }

    private void showRifiutaAlert() {
        BaseDocumentiViewModel.SignMethod signMethod = getSignMethod();
        dialogSignUp = DocumentoSignupDialog.newInstance(signMethod, DocumentoSignupDialog.Action.RIFIUTA);
        dialogSignUp.show(getChildFragmentManager(), "alert");
    }

    private void showBanner(String message, final String messageExtended) {
        View banner = getView().findViewById(R.id.banner_documento_firma);
        banner.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        TextView textBanner = (TextView)banner.findViewById(R.id.banner_text);
        textBanner.setText(message);
        textBanner.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        textBanner.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showAlert(messageExtended);
            }
        });

        Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        banner.startAnimation(bottomUp);
        banner.setVisibility(View.VISIBLE);
    }

    private DocumentoSignupDialog.DocumentDialogListener getDocumentSignupDelegate() {
        // This fragment also implements the listener, so the dialog reports here. The call is then
        // passed on to the nearest parent that implements it.
        return FragmentUtils.getParent(this, DocumentoSignupDialog.DocumentDialogListener.class);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onAcconsenti(String code) {
        getDocumentSignupDelegate().onAcconsenti(code);
    }

    @Override
    public void onRifiuta(String code) {
        getDocumentSignupDelegate().onRifiuta(code);
    }

    // Impronta digitale

    public void onFingerprintAuthCompleted(boolean success) {
        // Forwards to the dialog created by the last showAcconsentiAlert or showRifiutaAlert.
        // dialogSignUp is assigned only there.
        dialogSignUp.onFingerprintAuthCompleted(success);
    }


    private synchronized void preparePdf(){
        if( mDoc == null ){
            // By now the fragment may have left its activity too.
            BaseActivity activity = (BaseActivity)getActivity();
            if (activity != null) activity.reportError("mDoc = null");
            return;
        }
        // The return value is discarded. The call is made here so its work runs on the background
        // thread, before PDFOpen on the UI thread. Holding the lock, onStop cannot close mDoc
        // meanwhile.
        mDoc.GetPagesMaxSize();
    }

    private void doShowPdf(boolean need_save){
        mPdfView.PDFOpen(mDoc, this);
        // mNeedSaveDoc only records the flag. OpenTask always passes false.
        mNeedSaveDoc = need_save;
    }

    static class OpenTask extends AsyncTask<Void, Integer, Integer> {
        private final boolean need_save;
        /**
         * A weak reference, so a pending load does not keep a closed fragment alive.
         */
        private final WeakReference<DocumentoPdfViewerFragment> containerRef;
        private ProgressDialog dlg;
        private Handler handler;
        private Runnable runable;

        OpenTask(boolean need_save, DocumentoPdfViewerFragment container){
            this.need_save = need_save;
            this.containerRef = new WeakReference<>(container);
        }

        @Override
        protected void onPreExecute() {
            // When the fragment is not visible, neither the handler nor the delayed progress
            // dialog is set up here.
            if (containerRef == null || containerRef.get() == null || !containerRef.get().isVisible()) return;

            handler = new Handler();
            final String progressMsg = containerRef.get().getString(R.string.documento_caricando);

            // Show the progress dialog only if loading takes more than a second
            runable = new Runnable() {
                @Override
                public void run() {
                    // Not once the fragment is gone or hidden.
                    DocumentoPdfViewerFragment container = containerRef.get();
                    if (container != null && container.isVisible())
                        dlg = ProgressDialog.show(container.getActivity(), progressMsg, null, true);
                };};
            handler.postDelayed(runable, 1000);
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // This runs on the background thread. preparePdf reports an error and returns if
            // onStop has already cleared mDoc; a fragment already collected has nothing to load.
            DocumentoPdfViewerFragment container = containerRef.get();
            if (container != null) container.preparePdf();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog, or the runnable still waiting to show it, goes in any case. There
            // is no handler when the fragment was not visible at the start.
            if (dlg != null)
                dlg.dismiss();
            else if (handler != null)
                handler.removeCallbacks(runable);

            // Skips showing the document if the fragment was collected, detached or hidden while
            // loading.
            DocumentoPdfViewerFragment container = containerRef.get();
            if (container == null || container.isDetached() || !container.isVisible()) return;

            container.doShowPdf(need_save);
        }
    }

    // Implementation for Document.PDFFontDelegate
    @Override
    public String GetExtFont(String collection, String fname, int flag_serif, int[] ret_flags) {
        // No external font is supplied. The requested name is only logged.
        Log.i("ExtFont", fname);
        return null;
    }

    // Implementation for PDFLayoutView.PDFLayoutListener
    @Override
    public void OnPDFPageModified(int pageno) {mModified = true;}
    @Override
    public void OnPDFPageChanged(int pageno) {if( mPdfController != null ) mPdfController.OnPageChanged(pageno);}
    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot ){if( mPdfController != null ) mPdfController.OnAnnotTapped(annot);}
    @Override
    public void OnPDFBlankTapped() {if( mPdfController != null ) mPdfController.OnBlankTapped();}

    @Override
    public void OnPDFSelectEnd(final String sel_text) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup)layout.findViewById(R.id.rad_group);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing copy shows a toast only. The markup options need a document that
                // CanSave; otherwise a toast reports it cannot be written.
                if( rad_group.getCheckedRadioButtonId() == R.id.rad_copy )
                    Toast.makeText(getActivity(), "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
                else if (mDoc.CanSave()) {
                    boolean ret = false;
                    if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                        Toast.makeText(getActivity(), "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Radaee", sel_text);
                        clipboard.setPrimaryClip(clip);
                    }
                    // Markup types: 0 highlight, 1 underline, 2 strikeout, 4 squiggly
                    else if( rad_group.getCheckedRadioButtonId() == R.id.rad_highlight ) ret = mPdfView.PDFSetSelMarkup(0);
                    else if( rad_group.getCheckedRadioButtonId() == R.id.rad_underline ) ret = mPdfView.PDFSetSelMarkup(1);
                    else if( rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout ) ret = mPdfView.PDFSetSelMarkup(2);
                    else if( rad_group.getCheckedRadioButtonId() == R.id.rad_squiggly ) ret = mPdfView.PDFSetSelMarkup(4);
                    // PDFSetSelMarkup returns false when the annotation was not added.
                    if( !ret ) Toast.makeText(getActivity(), "add annotation failed!", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(getActivity(), "can't write or encrypted!", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // The controller, when present, is told the selection ended only after OK, not
                // after Cancel.
                if( mPdfController != null ) mPdfController.OnSelectEnd();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Process selected text");
        builder.setCancelable(false);
        builder.setView(layout);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
    @Override
    public void OnPDFOpenURI(String uri)
    {
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(uri);
            intent.setData(content_url);
            startActivity(intent);
        }
        catch( Exception e ){
            Toast.makeText(getActivity(), "todo: open url:" + uri, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void OnPDFOpenJS(String js)
    {Toast.makeText(getActivity(), "todo: execute java script", Toast.LENGTH_SHORT).show();}
    @Override
    public void OnPDFOpenMovie(String path)
    {Toast.makeText(getActivity(), "todo: play movie", Toast.LENGTH_SHORT).show();}
    @Override
    public void OnPDFOpenSound(int[] paras, String path)
    {Toast.makeText(getActivity(), "todo: play sound", Toast.LENGTH_SHORT).show();}
    @Override
    public void OnPDFOpenAttachment(String path)
    {Toast.makeText(getActivity(), "todo: treat attachment", Toast.LENGTH_SHORT).show();}
    @Override
    public void OnPDFOpen3D(String path )
    {Toast.makeText(getActivity(), "todo: play 3D module", Toast.LENGTH_SHORT).show();}

    @Override
    public void OnPDFZoomStart(){}
    @Override
    public void OnPDFZoomEnd(){}
}
