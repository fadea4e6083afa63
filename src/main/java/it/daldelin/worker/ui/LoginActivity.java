/*
 * Runs the login screen, letting LoginManager choose between a full username and password form and
 * a password-only form by calling back through UIDelegate. The layout is built only when one of
 * those two callbacks arrives, not in onCreate. A login can start from the login button, from the
 * keyboard action on the password field once validation passes, or from a successful fingerprint
 * check that fills in the stored password and calls autologin. A separate dialog sends password
 * recovery requests through a registration view model. On success the activity returns RESULT_OK
 * with extras and finishes; back and up both go to HomeActivity.
 */
package it.daldelin.worker.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.fingerprint.FingerprintDialog;
import it.daldelin.worker.ui.registrazione.RegistrationActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.InputValidator;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.ui.util.ValidationModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.registrazione.BaseRegistrazioneViewModel;
import it.daldelin.worker.viewmodels.registrazione.RegistrazioneViewModel;

public class LoginActivity extends BaseActivity implements LoginManager.UIDelegate, LoginManager.Callbacks,
        FingerprintDialog.Callbacks, View.OnClickListener {

    public static final String TAG = "LoginActivity";
    /**
     * Intent extra read in onCreate; it defaults to true when absent and is copied into
     * LoginManager.showUI.
     */
    public static final String ARG_SHOW_UI = "show_ui";
    public static final String CODE_URL = "url";

    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button buttonLogin;
    private Button buttonRegistrazione;
    private Button buttonPasswordDimenticata;
    private ImageView buttonFingerprint;

    /**
     * Set by showPasswordOnlyLogin and showClassicLogin to the form they last displayed.
     */
    private LoginManager.LoginMode mode;
    private LoginManager mLoginManager;
    private RegistrazioneViewModel viewModel;
    private Dialog dialogCF;

    /**
     * Guards loadLayout so repeated UIDelegate calls do not inflate the layout or register
     * listeners again.
     */
    private boolean layoutLoaded;
    private FingerprintDialog fingerprintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is passed as context, UI delegate and result callback, and showUI is
        // assigned before startAuthentication so the flag is already in place when authentication
        // begins.
        boolean showUI = getIntent().getBooleanExtra(ARG_SHOW_UI, true);
        mLoginManager = LoginManager.get(this, this, this);
        mLoginManager.showUI = showUI;
        mLoginManager.startAuthentication();
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_login));
    }

    /**
     * Inflates and wires the form once. Both UIDelegate methods call it before touching the text
     * fields, because those fields stay null until this runs.
     */
    private void loadLayout() {
        if(!layoutLoaded) {
            setContentView(R.layout.activity_login);

            editTextUsername = (EditText) findViewById(R.id.login_username);
            editTextPassword = (EditText) findViewById(R.id.login_password);

            TextInputLayout checkLoginUsername = (TextInputLayout) findViewById(R.id.login_check_username);
            TextInputLayout checkLoginPassword = (TextInputLayout) findViewById(R.id.login_check_password);

            buttonLogin = (Button) findViewById(R.id.button_login);
            buttonRegistrazione = (Button) findViewById(R.id.button_login_registration);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            buttonPasswordDimenticata = (Button) findViewById(R.id.button_passwordDimenticata);

            // The recovery dialog is rebuilt only here, so it exists only after the layout has
            // loaded.
            setupDialogCF();

            buttonFingerprint = (ImageView) findViewById(R.id.button_fingerprint);

            fingerprintDialog = FingerprintDialog.newInstance(
                    getString(R.string.fingerprint_login_default_message),
                    getString(R.string.fingerprint_login_loading_message));

            // The setting is a nullable Boolean; null is treated like false, which hides the
            // button and leaves it without a click listener.
            Boolean settingFingerprint = DataManager.get(this).getSettingLoginFingerprint();
            if(settingFingerprint != null && settingFingerprint) {
                buttonFingerprint.setVisibility(View.VISIBLE);
                buttonFingerprint.setOnClickListener(this);
            } else {
                buttonFingerprint.setVisibility(View.GONE);
            }

            buttonRegistrazione.setOnClickListener(this);
            buttonPasswordDimenticata.setOnClickListener(this);

            // form validation
            final InputValidator validator = new InputValidator(this);
            // The pattern ".+" needs at least one character, so an empty username fails
            // validation.
            ValidationModel model = new ValidationModel(".+", getString(R.string.error_validation_required_default), true);
            validator.addValidation(checkLoginUsername, model);
            // su password automaticamente avanza via genrico su login al momento di confermare
            ValidationModel modelPsw = new ValidationModel(null, null, true);
            // Submitting from the password field validates first and logs in only if validate
            // passes. The login button calls LoginManager directly and skips this check.
            modelPsw.actionGo = new Runnable() {
                @Override
                public void run() {
                    if(validator.validate()) {
                        String username = editTextUsername.getText().toString();
                        String password = editTextPassword.getText().toString();
                        mLoginManager.login(username, password);
                    }
                }
            };
            validator.addValidation(checkLoginPassword, modelPsw);


            // show soft input
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is only a request to the input method, and the keyboard may stay
            // hidden.
            imm.showSoftInput(editTextUsername, InputMethodManager.SHOW_IMPLICIT);
            // listeners
            buttonLogin.setOnClickListener(onButtonLoginClick);
            // toolbar
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // The back arrow is tinted white with SRC_ATOP and used as the up indicator; the title
            // is cleared so only the arrow appears.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setTitle(null);
            // Set last, so any later call to loadLayout returns at once.
            layoutLoaded = true;
        }
    }


    /**
     * Creates the password recovery dialog with its own view model instance. AllCaps upper-cases
     * each character as it is typed, so "abc" is sent as "ABC".
     */
    private void setupDialogCF() {
        dialogCF = new Dialog(this);
        dialogCF.setContentView(R.layout.layout_dialog_codice_fiscale);
        dialogCF.setTitle("Recupera Password");

        final RegistrazioneViewModel viewModel = (RegistrazioneViewModel) BaseRegistrazioneViewModel.newInstance(this);
        Button sendCF = (Button) dialogCF.findViewById(R.id.cf_send);
        final EditText textCF = (EditText) dialogCF.findViewById(R.id.cf_input_text);
        InputFilter filter = new InputFilter.AllCaps();
        textCF.setFilters(new InputFilter[]{filter});
        sendCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cf = textCF.getText().toString();
                // Empty input sends nothing and leaves the dialog open.
                if (cf.isEmpty() || cf == null) {
                    return;
                } else {
                    viewModel.recuperaPassword(cf, new ViewModelCallbacks<TWRispostaBaseModel>() {
                        @Override
                        public void onResponse(TWRispostaBaseModel response) {
                            // A toast is shown only for a non-null response that reports isOk; any
                            // other response shows nothing.
                            if (response != null && response.isOk()) {
                                Toast.makeText(LoginActivity.this, "Le credenziali ti sono state inviate sul numero di cellulare associato a questo utente", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Dismissal does not depend on the response, and the outcome is reported only
                    // by the toast.
                    dialogCF.dismiss();
                }

            }
        });
    }

    /**
     * Matches the clicked view by reference against each stored widget. The fingerprint button
     * reaches this method only when the setting enabled its listener.
     */
    @Override
    public void onClick(View v) {
        if(buttonFingerprint == v) {
            fingerprintDialog.show(getFragmentManager(), "");
        }

        if(buttonRegistrazione == v) {
            NavigationManager.get().navigate(this, RegistrationActivity.class);
        }

        if(buttonPasswordDimenticata == v) {
            dialogCF();
        }

        if(buttonLogin == v) {
            String username = editTextUsername.getText().toString();
            String password = editTextPassword.getText().toString();
            mLoginManager.login(username, password);
        }
    }


    private void dialogCF() {

        dialogCF.show();
    }

    /**
     * Listener attached to the login button in loadLayout. It sends the raw field text without
     * running the validator.
     */
    private final View.OnClickListener onButtonLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = editTextUsername.getText().toString();
            String password = editTextPassword.getText().toString();
            mLoginManager.login(username, password);
        }
    };


    // ------- LoginManager.UIDelegate ------ //

    @Override
    public void showPasswordOnlyLogin(String username) {
        loadLayout();

        editTextUsername.setText(username);
        // In password-only mode the username is shown but cannot be edited.
        editTextUsername.setEnabled(false);

        mode = LoginManager.LoginMode.PasswordOnly;
    }

    @Override
    public void showClassicLogin() {
        loadLayout();

        // Makes the username field visible again in case it was hidden earlier.
        editTextUsername.setVisibility(View.VISIBLE);

        mode = LoginManager.LoginMode.Classic;
    }


    // ------- FingerprintDialog.Callbacks ------ //

    @Override
    public void onFingerprintAuthCompleted(boolean success) {
        // A failed fingerprint check does nothing. On success the stored password is put in the
        // field before autologin runs.
        if(success) {
            editTextPassword.setText(DataManager.get(this).getSettingPassword());
            mLoginManager.autologin();
        }
    }

    // ------- LoginManager.Callbacks ------ //

    @Override
    public void onLoginResult(boolean success, LoginManager.LoginMode mode, TWRispostaLoginModel rispostaLogin,
                              boolean hasPlayServices){

        // Only success is handled; on failure the activity stays open on the form.
        if(success){
            Intent intent = new Intent();
            intent.putExtra("has_play_services", hasPlayServices);
            // The branding extras "azienda" and "azienda_logo" are added only for branded builds
            // whose response carries a CustomLayout.
            if(TWApplication.isBranded() && rispostaLogin.CustomLayout != null) {
                String azienda = rispostaLogin.CustomLayout.RagioneSociale;
                String aziendaLogo = rispostaLogin.CustomLayout.UrlLogo;
                intent.putExtra("azienda", azienda);
                intent.putExtra("azienda_logo", aziendaLogo);
            }
            // The result goes to the activity that started this one for a result, such as
            // MainActivity with CODE_LOGIN_REQUEST.
            setResult(android.app.Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back always goes up to HomeActivity with a slide-out animation.
        NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }
}
