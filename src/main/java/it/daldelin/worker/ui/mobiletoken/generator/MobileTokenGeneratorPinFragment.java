/*
 * Asks for a PIN, or for a fingerprint when that login setting is on. A success becomes a passcode
 * screen by adding MobileTokenGenerateFragment as a child with a back-stack entry. The PIN path
 * generates the passcode from the typed PIN, and the fingerprint path uses the no-PIN generator.
 * The child back-stack count tells onResume whether a passcode is already shown, and the
 * fingerprintDialog field lets it avoid opening a second dialog. The fragment is its own listener
 * for editor actions, clicks and focus changes.
 */
package it.daldelin.worker.ui.mobiletoken.generator;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.MobileTokenManager;

public class MobileTokenGeneratorPinFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener, View.OnFocusChangeListener
{
    private static final String TAG = "MobileTokenGeneratorFragment";

    private ProgressBar progress;
    private EditText safeInput;
    private Button submit;
    private TextInputLayout inputPin;
    private ImageView fingerprintImage;
    /**
     * Read once in onCreateView; onResume uses it to choose between the dialog and the keyboard.
     */
    private boolean hasFingerprint;
    private ViewGroup container;
    private FingerprintDialog fingerprintDialog;


    public MobileTokenGeneratorPinFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_token_generation));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_mobiletoken_generator_pin, container, false);

        safeInput = (EditText) root.findViewById(R.id.safe_input);
        inputPin = (TextInputLayout) root.findViewById(R.id.textinput_pin);
        submit = (Button) root.findViewById(android.R.id.button1);
        submit.setText(getString(R.string.mobiletoken_button_generate).toUpperCase());

        Boolean settingLoginFingerprint = DataManager.get(getContext()).getSettingLoginFingerprint();
        // A null setting counts as no fingerprint.
        hasFingerprint = (settingLoginFingerprint == null) ? false : DataManager.get(getContext()).getSettingLoginFingerprint();

        if (hasFingerprint)
        {

            // The icon is only looked up and wired when fingerprint is on; otherwise
            // fingerprintImage stays null.
            fingerprintImage = (ImageView) root.findViewById(R.id.button_fingerprint_token);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintImage.setOnClickListener(this);
        }

        safeInput.setOnEditorActionListener(this);
        safeInput.setOnFocusChangeListener(this);
        submit.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Every resume either reopens the fingerprint dialog, unless it is still open or a
        // passcode is shown, or focuses the PIN field and shows the keyboard.
        if (hasFingerprint)
        {
            // isAdded is false once a dialog has been dismissed, so a closed dialog is replaced by
            // a new one.
            if (getChildFragmentManager().getBackStackEntryCount() == 0 && (fingerprintDialog == null || !fingerprintDialog.isAdded()))
                showFingerprintDialog();
        }
        else
        {
            safeInput.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may not show
            // it.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(safeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event)
    {
        // Only the Done action with some text submits. With empty text the action falls through to
        // the system and no error message is set.
        if (!TextUtils.isEmpty(v.getText()) && EditorInfo.IME_ACTION_DONE == id)
        {
            submit(v.getText().toString());
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by reference. Without fingerprint, fingerprintImage is null, so only
        // the submit button can match.
        if (submit == v)
        {
            submit(safeInput.getText().toString());
        }
        else if (v == fingerprintImage)
        {
            showFingerprintDialog();
        }
    }

    private void showFingerprintDialog()
    {
        fingerprintDialog = FingerprintDialog.newInstance(getString(R.string.fingerprint_token_default_message),
                getString(R.string.fingerprint_token_loading_message));
        // Shown through the activity's platform fragment manager, not this fragment's child
        // manager, so it never counts toward the child back stack checked in onResume.
        fingerprintDialog.show(this.getActivity().getFragmentManager(), "");
    }


    /**
     * Only emptiness is checked here; submit shows the message of any IllegalArgumentException
     * thrown by the passcode generator instead.
     */
    private boolean validatePin(String pin)
    {
        if (TextUtils.isEmpty(pin))
        {
            setInputError(getString(R.string.mobiletoken_generator_error_invalid_pin));
            return false;
        }
        else
        {
            clearInputError();
            return true;
        }
    }

    private void setInputError(String msg)
    {
        inputPin.setErrorEnabled(true);
        inputPin.setError(msg);
        // Text turns white in the error state, and clearInputError sets it back to black.
        safeInput.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    private void clearInputError()
    {
        inputPin.setErrorEnabled(false);
        safeInput.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }

    private void submit(String pin)
    {
        try
        {
            // The passcode is made before validatePin runs, so an empty PIN reaches the generator
            // first. If the generator throws, the catch shows the exception message and
            // validatePin never runs.
            String newToken = MobileTokenManager.newPasscode(getActivity(), pin);

            Fragment pinGeneratorFragment = MobileTokenGenerateFragment.newInstance(pin, newToken);

            boolean validates = validatePin(pin);
            if (validates)
            {
                hideKeyboard(safeInput);
                // The passcode screen is added inside R.id.content and recorded on the child back
                // stack, so Back pops it and returns to PIN entry.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.content, pinGeneratorFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
        catch (IllegalArgumentException e)
        {
            inputPin.setError(e.getLocalizedMessage());
        }
    }

    private void hideKeyboard(View input)
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Leaving the PIN field hides the keyboard.
        if (v == safeInput && !hasFocus)
        {
            hideKeyboard(v);
        }
    }

    /**
     * Success generates and shows the passcode first, then closes the dialog; failure leaves the
     * dialog as it is.
     */
    public void onFingerprintAuthCompleted(boolean success)
    {
        if (success)
        {
            submitFingerprint();
            fingerprintDialog.dismiss();
        }
    }

    /**
     * Follows the same flow as submit but with no PIN and no validation: the no-PIN generator is
     * used, and a failure shows the exception message under the PIN field.
     */
    private void submitFingerprint()
    {
        try
        {
            String newToken = MobileTokenManager.newPasscodeEnc(getActivity());

            Fragment pinGeneratorFragment = MobileTokenGenerateFragment.newInstance(newToken);

            hideKeyboard(safeInput);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content, pinGeneratorFragment)
                    .addToBackStack(null)
                    .commit();
        }
        catch (IllegalArgumentException e)
        {
            inputPin.setError(e.getLocalizedMessage());
        }
    }


}
