/*
 * Drives the password step of mobile-token activation. A typed password is checked through the
 * view model, and on success an activation code is requested. A successful fingerprint check skips
 * the password check and requests the code directly, with the stored password filled in. Both
 * server replies arrive in ViewModelCallbacks fields: errore 0 means success, any other value
 * shows descrizione in an alert, and a null reply is ignored. When the activation-code request
 * succeeds and the user confirms the alert, the current date is saved, the code screen opens and
 * this activity finishes.
 */
package it.daldelin.worker.ui.mobiletoken;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.mobiletoken.BaseMobileTokenViewModel;

import java.util.Date;

public class MobileTokenPasswordActivity extends BaseActivity implements FingerprintDialog.Callbacks
{


    private Button confermaPassword;
    private ImageView imageFingerprint;
    private TextInputLayout checkInput;
    private EditText password;
    private BaseMobileTokenViewModel viewModel;
    private FingerprintDialog fingerprintDialog;

    /**
     * Last step of both paths, reached after the password check or after fingerprint success. The
     * date is saved and navigation happens inside the Ok handler, so they run only once the user
     * confirms the alert.
     */
    private final ViewModelCallbacks<TWRispostaBaseModel> callbackCodiceAttivazione = new ViewModelCallbacks<TWRispostaBaseModel>()
    {
        @Override
        public void onResponse(TWRispostaBaseModel response)
        {
            if (response != null)
            {
                if (response.errore == 0)
                {
                    showAlert(getString(R.string.text_body_attivazione_token_1_warning), null, null, "Ok", new Function<DialogInterface, Void>()
                    {
                        @Override
                        public Void apply(DialogInterface input)
                        {
                            DataManager.get(MobileTokenPasswordActivity.this).saveSettingUltimaDataCodiceAttivazione(new Date());
                            navigate(MobileTokenCodiceAttivazioneActivity.class);
                            // The new screen slides in while this one fades, and finish closes
                            // this activity so Back does not return to the password step.
                            overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                            finish();
                            return null;
                        }
                    });
                }
                else
                {
                    showAlert(response.descrizione);
                }
            }
        }
    };

    /**
     * Reply to controllaPassword. Success chains straight into the activation-code request, so one
     * press of the button runs both requests in sequence.
     */
    private final ViewModelCallbacks<TWRispostaBaseModel> callback = new ViewModelCallbacks<TWRispostaBaseModel>()
    {
        @Override
        public void onResponse(TWRispostaBaseModel response)
        {
            if (response != null)
            {
                if (response.errore == 0)
                {
                    viewModel.richiediCodiceDiAttivazione(callbackCodiceAttivazione);
                }
                else
                {
                    showAlert(response.descrizione);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_token_password);
        setToolbar(R.id.toolbar_login, getString(R.string.text_title_attivazione_token));

        viewModel = BaseMobileTokenViewModel.newInstance(this);

        confermaPassword = (Button) findViewById(R.id.button_attivazione_token);
        imageFingerprint = (ImageView) findViewById(R.id.button_fingerprint);

        checkInput = (TextInputLayout) findViewById(R.id.chek_password);
        // Enabled once here so checkPassword only has to set the message text.
        checkInput.setErrorEnabled(true);

        password = (EditText) findViewById(R.id.password_attivazione);
        // The keyboard shows a Go key, and the editor listener below treats it like the confirm
        // button.
        password.setImeOptions(EditorInfo.IME_ACTION_GO);

        confermaPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkPassword();
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Other actions return false so the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    checkPassword();
                    return true;
                }
                return false;
            }
        });

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_token_password));

        // A null setting is treated as off.
        Boolean settingLoginFingerprint = DataManager.get(this).getSettingLoginFingerprint();
        if (settingLoginFingerprint != null && settingLoginFingerprint)
        {
            setupFingerprint();
        }

    }

    /**
     * Shows the fingerprint icon and opens the dialog right away; the result comes back through
     * the Callbacks method onFingerprintAuthCompleted.
     */
    private void setupFingerprint()
    {
        imageFingerprint.setVisibility(View.VISIBLE);
        fingerprintDialog = FingerprintDialog.newInstance(getString(R.string.fingerprint_token_activation_default_message),
                getString(R.string.fingerprint_token_activation_loading_message));
        fingerprintDialog.show(this.getFragmentManager(), "");
    }

    @Override
    protected int getCustomHomeIconId()
    {
        return R.drawable.ic_action_dismiss;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retValue;

        switch (item.getItemId())
        {
            // Home shows the dismiss icon from getCustomHomeIconId, and closing here uses its own
            // fade transition instead of the default one.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.none, R.anim.fade_out);
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Empty text never reaches the view model; the message is set on the TextInputLayout instead.
     * Any non-empty text, for example a single space, is sent as it is.
     */
    private void checkPassword()
    {
        String input = password.getText().toString();

        if (!TextUtils.isEmpty(input))
        {
            viewModel.controllaPassword(input, callback);
        }
        else
        {
            checkInput.setError("Devi inserire la password per proseguire.");
        }
    }

    /**
     * On success the field shows the stored password and controllaPassword is skipped, going
     * straight to the activation-code request. Failure leaves the screen as it is, so the password
     * can still be typed.
     */
    @Override
    public void onFingerprintAuthCompleted(boolean success)
    {
        if (success)
        {
            password.setText(DataManager.get(this).getSettingPassword());
            viewModel.richiediCodiceDiAttivazione(callbackCodiceAttivazione);
        }
    }

}
