/*
 * Shows a dialog in which the user confirms or refuses a document with a PIN or code, and hands
 * the resulting passcode to a parent listener. The sign method and the Action travel in the
 * fragment arguments. onCreateView builds the screen from the Action and the sign method, and
 * opens a fingerprint prompt when the fingerprint login setting is on. The submit button, the IME
 * Done key and fingerprint completion all end in submit(). submit() builds the token, calls the
 * listener method that matches the Action and dismisses the dialog. An IllegalArgumentException
 * instead leaves the dialog open and shows its message on the input field.
 */
package it.daldelin.worker.ui.documento;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.FragmentUtils;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;

/**
 * Acts as its own click and editor listener, so one onClick routes the submit button, the
 * fingerprint icon and the toolbar navigation.
 */
public class DocumentoSignupDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = "DocumentoSignupDialog";
    private static final String ARG_SIGNUP_TYPE = "ARG_SIGNUP_TYPE";
    private static final String ARG_ACTION = "ARG_ACTION";
    private EditText mPassword;
    private Button mSubmit;
    private TextInputLayout mTextInputLayout;
    private TextView hintText;
    private Toolbar mToolbar;
    private FingerprintDialog fingerprintDialog;
    private ImageView imageFingerprint;
    private TextView infoFirma;

    /**
     * Set only by onFingerprintAuthCompleted and never cleared here; while true, submit ignores
     * the typed text and asks MobileTokenManager for an encoded passcode.
     */
    private boolean signFIngerprint = false;

    /**
     * Each constant bundles the layout, toolbar title and button label that onCreateView applies;
     * the constant itself is stored as a Serializable argument.
     */
    public enum Action {
        ACCONSENTI(R.layout.fragment_documento_dialog_acconsenti, R.string.documento_dialog_acconsenti_title, R.string.documento_dialog_acconsenti_button_label),
        RIFIUTA(R.layout.fragment_documento_dialog_rifiuta, R.string.documento_dialog_rifiuta_title, R.string.documento_dialog_rifiuta_button_label);

        private final int layoutId;
        private final int titleId;
        private final int buttonLabelId;

        Action(int layoutId, int titleId, int buttonLabelId) {
            this.layoutId = layoutId;
            this.titleId = titleId;
            this.buttonLabelId = buttonLabelId;
        }
    }

    /**
     * Both values must be set: onCreateView reads action.layoutId straight away, so a null Action
     * fails there with a NullPointerException.
     */
    public static DocumentoSignupDialog newInstance(BaseDocumentiViewModel.SignMethod signupType, Action action) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SIGNUP_TYPE, signupType);
        args.putSerializable(ARG_ACTION, action);
        DocumentoSignupDialog fragment = new DocumentoSignupDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame with an app theme without action bar, because the inflated layout carries its
        // own toolbar.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_NoActionBar);

        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_firma_token));

    }

    /**
     * Shows the fingerprint icon and opens the prompt at once. The same FingerprintDialog instance
     * is shown again when the icon is clicked. It uses the activity's platform fragment manager,
     * not this fragment's child manager.
     */
    private void setupFingerprint() {

        imageFingerprint.setVisibility(View.VISIBLE);
        fingerprintDialog = FingerprintDialog.newInstance(getString(R.string.fingerprint_firma_default_message), getString(R.string.fingerprint_firma_loading_message));
        fingerprintDialog.show(getActivity().getFragmentManager(), "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        Action action = (Action) args.getSerializable(ARG_ACTION);

        int layoutId = action.layoutId;

        View v = inflater.inflate(layoutId, container, false);

        mSubmit = (Button) v.findViewById(android.R.id.button1);
        mPassword = (EditText) v.findViewById(R.id.safe_input);
        mPassword.setOnEditorActionListener(this);
        mTextInputLayout = (TextInputLayout) v.findViewById(R.id.textinput_pin);
        hintText = (TextView) v.findViewById(R.id.documento_hint);
        infoFirma = (TextView) v.findViewById(R.id.text_info_firma);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar_login);
        imageFingerprint = (ImageView) v.findViewById(R.id.button_fingerprint_firma);

        mSubmit.setOnClickListener(this);
        imageFingerprint.setOnClickListener(this);

        mSubmit.setText(getString(action.buttonLabelId));
        mToolbar.setTitle(getString(action.titleId));
        // The navigation click matches neither the button nor the icon in onClick, so it reaches
        // the final dismiss.
        mToolbar.setNavigationOnClickListener(this);

        BaseDocumentiViewModel.SignMethod signupMethod = (BaseDocumentiViewModel.SignMethod) args.getSerializable(ARG_SIGNUP_TYPE);
        // Any method other than SecurityCard, null included, gets the mobile token hint and PIN
        // info text.
        if (signupMethod == BaseDocumentiViewModel.SignMethod.SecurityCard) {

            hintText.setText(getString(R.string.documento_dialog_hint_smartcard).toUpperCase());
            infoFirma.setText(getString(R.string.text_info_firma_security_card));

        } else {

            hintText.setText(getString(R.string.documento_dialog_hint_mobile_token).toUpperCase());
            infoFirma.setText(getString(R.string.text_info_firma_pin));

        }

        // The setting can be null, which counts as off, so no fingerprint prompt appears.
        Boolean settingLoginFingerprint = DataManager.get(getContext()).getSettingLoginFingerprint();

        if (settingLoginFingerprint != null && settingLoginFingerprint) {

            setupFingerprint();

        }

        return v;
    }

    /**
     * Returns null when no parent implements the interface; onClick and submit both check for
     * that.
     */
    private DocumentDialogListener getDocumentDialogListener() {
        return FragmentUtils.getParent(this, DocumentDialogListener.class);
    }

    private void submit() {
        DocumentDialogListener listener = getDocumentDialogListener();
        if (null == listener) {
            Log.d(TAG, "No DocumentDialogListener!");
            return;
        }

        Action action = (Action) getArguments().getSerializable(ARG_ACTION);
        try {
            // The dialog must be hosted by DocumentoActivity; a failed cast is not caught, because
            // the catch only handles IllegalArgumentException.
            int idWorkflow = ((DocumentoActivity) getActivity()).getIdFirmaDigitaleWorkflow();
            String token;

            if (!signFIngerprint) {
                String input = mPassword.getText().toString();
                // With the mobile token active, the typed input becomes a passcode bound to the
                // workflow id; otherwise the typed text is sent unchanged.
                if (MobileTokenManager.get(getActivity()).isMobileTokenActive()) {
                    token = MobileTokenManager.newPasscode(getActivity(), input, idWorkflow);
                } else {
                    token = input;
                }

            } else {

                // Fingerprint path: the passcode is built without typed input and written into the
                // field.
                token = MobileTokenManager.newPasscodeEnc(getActivity(), idWorkflow);
                mPassword.setText(token);

            }

            // dismiss runs only if the listener call returns normally, so a rejected passcode
            // keeps the dialog on screen.
            if (Action.ACCONSENTI == action) {
                listener.onAcconsenti(token);
            } else if (Action.RIFIUTA == action) {
                listener.onRifiuta(token);
            } else {
                Log.d(TAG, "Unsupported action");
            }
            dismiss();
        } catch (IllegalArgumentException e) {
            // The exception message becomes the field error so the user can correct and retry.
            mTextInputLayout.setErrorEnabled(true);
            mTextInputLayout.setError(e.getLocalizedMessage());
            mPassword.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Submits only on the IME Done action with non-empty text, as the submit button does, so a
        // rejected code leaves the dialog open. Other editor actions fall through to default
        // handling.
        if (!TextUtils.isEmpty(v.getText()) && EditorInfo.IME_ACTION_DONE == actionId) {
            mSubmit.performClick();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {

        // If no listener is found, a submit click matches neither branch and falls through to
        // dismiss, closing the dialog without submitting.
        if (v.equals(mSubmit) && getDocumentDialogListener() != null) {

            submit();

        } else if (v == imageFingerprint) {

            // Reopens the prompt created by setupFingerprint.
            fingerprintDialog.show(getActivity().getFragmentManager(), "");

        } else dismiss(); // Toolbar close button

    }

    /**
     * Goes through performClick, so the listener check in onClick applies and the pin is read from
     * the field.
     */
    public void signWithFingerprint(String pin) {
        mPassword.setText(pin);
        mSubmit.performClick();
    }

    /**
     * The flag must be set before submit so the encoded passcode is used; the fingerprint prompt
     * is closed only after submit returns.
     */
    public void onFingerprintAuthCompleted(boolean success) {

        signFIngerprint = true;
        submit();
        fingerprintDialog.dismiss();

    }


    /**
     * The two sign callbacks may throw IllegalArgumentException; submit shows its localized
     * message on the input layout.
     */
    public interface DocumentDialogListener {
        void onAcconsenti(String passcode) throws IllegalArgumentException;

        void onRifiuta(String passcode) throws IllegalArgumentException;

        void onDismiss();
    }
}
