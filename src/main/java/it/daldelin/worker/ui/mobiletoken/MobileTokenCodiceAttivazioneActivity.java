/*
 * Lets the user ask for an activation code and send it for verification, then moves on to the PIN
 * screen when the code is accepted. The time of the last successful request is saved through
 * DataManager and read back in onCreate. onStart disables the resend button while no more than two
 * minutes have passed since that time. Disabling the button starts a one-second Timer that runs
 * the same check and re-enables the button on the UI thread. onStop and onDestroy cancel the
 * timer. Verification goes through the view model with a callback that either navigates on or
 * shows the server's description as an error on the input field.
 */
package it.daldelin.worker.ui.mobiletoken;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.mobiletoken.BaseMobileTokenViewModel;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MobileTokenCodiceAttivazioneActivity extends BaseActivity {

    private BaseMobileTokenViewModel viewModel;

    private EditText codiceAttivazione;
    private TextInputLayout checkInput;
    /**
     * Time of the last successful code request. It is null when none was ever saved, and then
     * resend stays enabled.
     */
    private Date ultimaRichiesta;

    private Button confermaCodiceAttivazione;
    private Button resendCodiceAttivazione;

    /**
     * Poll period of the resend timer, 1000 ms.
     */
    private final static long TIMER_INTERVAL = TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
    /**
     * Cooldown after a request, 120000 ms, during which resend stays disabled.
     */
    private final static long MAX_DURATION = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);
    private final static int NO_DELAY = 0;

    private Timer timer;

    /**
     * Handles the reply to a resend request. A null reply is ignored, and errore 0 counts as
     * success.
     */
    private final ViewModelCallbacks<TWRispostaBaseModel> callbackCodiceAttivazione = new ViewModelCallbacks<TWRispostaBaseModel>() {
        @Override
        public void onResponse(TWRispostaBaseModel response) {
            if (response != null) {

                if (response.errore == 0) {
                    // The timestamp is saved as well as kept in the field, so onCreate can restore
                    // the cooldown when the activity is recreated.
                    ultimaRichiesta = new Date();

                    DataManager.get(MobileTokenCodiceAttivazioneActivity.this).saveSettingUltimaDataCodiceAttivazione(ultimaRichiesta);
                    // Disabling the button also starts the timer that will re-enable it once the
                    // cooldown has passed.
                    enableResendCodiceAttivazione(false);

                    Toast.makeText(MobileTokenCodiceAttivazioneActivity.this, "Codice inviato", Toast.LENGTH_SHORT).show();
                } else
                    showAlert(response.descrizione);
            }
        }
    };

    /**
     * On success this screen is replaced by the PIN screen, and finish removes it from the back
     * stack. Otherwise the server's description appears as an error under the code field.
     */
    private final ViewModelCallbacks<TWRispostaBaseModel> callback = new ViewModelCallbacks<TWRispostaBaseModel>() {
        @Override
        public void onResponse(TWRispostaBaseModel response) {
            if (response.isOk()) {
                navigate(MobileTokenPINActivity.class);
                overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                finish();
            } else {
                checkInput.setError(response.descrizione);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_token_codice_attivazione);
        setToolbar(R.id.toolbar_login, getString(R.string.text_title_attivazione_token));
        this.viewModel = BaseMobileTokenViewModel.newInstance(this);

        // Must run before onStart, which evaluates the cooldown from this value.
        ultimaRichiesta = DataManager.get(this).getSettingUltimaDataCodiceAttivazione();

        checkInput = (TextInputLayout) findViewById(R.id.check_codice_attivazione);
        checkInput.setErrorEnabled(true);

        codiceAttivazione = (EditText) findViewById(R.id.codice_attivazione );
        codiceAttivazione.setImeOptions(EditorInfo.IME_ACTION_GO);

        // The keyboard's GO action runs the same verification as the confirm button. Returning
        // true consumes the action.
        codiceAttivazione.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    checkCodiceAttivazione();
                    handled = true;
                }
                return handled;
            }
        });

        resendCodiceAttivazione = (Button) findViewById(R.id.nav_button_nuoco_codice);
        assert resendCodiceAttivazione != null;
        resendCodiceAttivazione.requestFocus();

        resendCodiceAttivazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.richiediCodiceDiAttivazione(callbackCodiceAttivazione);
            }
        });

        confermaCodiceAttivazione = (Button) findViewById(R.id.button_verifica_codice_attivazione);
        confermaCodiceAttivazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCodiceAttivazione();
            }
        });

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_token_codice));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked on every start, because onStop cancels the timer. For example, coming back 60 s
        // after a request disables the button and restarts the timer, while coming back after 3
        // minutes enables it straight away.
        enableResendCodiceAttivazione(abilitaRichiestaCodiceAttivazione());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        stopTimer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @Override
    protected int getCustomHomeIconId() {
        return R.drawable.ic_action_dismiss;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty input only shows a local error and makes no request. Otherwise any previous error is
     * cleared before the code is sent.
     */
    private void checkCodiceAttivazione() {
        String cod = codiceAttivazione.getText().toString();

        if (!TextUtils.isEmpty(cod)) {

            TWRichiestaOTPCheckCodiceAttivazioneModel model = new TWRichiestaOTPCheckCodiceAttivazioneModel();
            model.CodiceAttivazione = cod;

            checkInput.setError(null);
            viewModel.checkCodiceDiAttivazione(model, callback);

        } else
            checkInput.setError("Devi inseri il codice di attivazione");
    }

    /**
     * Returns false while the elapsed time is at most MAX_DURATION. A request 119000 ms ago, or
     * exactly 120000 ms ago, gives false; one 121000 ms ago gives true.
     */
    private boolean abilitaRichiestaCodiceAttivazione() {
        boolean abilitata = true;

        if (ultimaRichiesta != null) {

            long duration = new Date().getTime() - ultimaRichiesta.getTime();
            if (duration <= MAX_DURATION)
                abilitata = false;
        }
        return abilitata;
    }

    /**
     * Enabling leaves any running timer untouched. The timer is cancelled only by stopTimer, which
     * runs on the next start, on onStop and on onDestroy.
     */
    private void enableResendCodiceAttivazione(boolean enable) {

        if (enable) {
            resendCodiceAttivazione.setEnabled(true);
            resendCodiceAttivazione.setTextColor(ContextCompat.getColor(this, R.color.lilla500));

        } else {
            resendCodiceAttivazione.setEnabled(false);
            resendCodiceAttivazione.setTextColor(ContextCompat.getColor(this, R.color.grigio500));

            startTimer();
        }
    }

    private void startTimer() {

        // Cancelling first means repeated disables never leave more than one timer running.
        stopTimer();
        timer = new Timer();

        // The task runs on the Timer's own thread, so the button change is posted with
        // runOnUiThread. The first check runs immediately, and later checks run every second.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (abilitaRichiestaCodiceAttivazione())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableResendCodiceAttivazione(true);
                        }
                    });
            }
        }, NO_DELAY, TIMER_INTERVAL);

    }

    /**
     * Does nothing when no timer exists. A SecurityException from cancel is printed and otherwise
     * ignored.
     */
    private void stopTimer() {

        try {
            if (timer != null)
                timer.cancel();
            timer = null;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
