/*
 * Lets the user choose and confirm a numeric PIN, then activates the mobile token with it. The
 * first field is checked against the 4 to 8 digit rule as the user types, and the confirm field is
 * enabled only while that PIN is valid. Errors on the first field appear only when it loses focus.
 * Confirming, by button or by the keyboard's GO action, checks that the two PINs match and sends
 * the stored activation code with a SHA-1 hash of the PIN to the view model. Success shows the
 * confirmation dialog, whose button closes this activity; error -99 shows an alert that calls
 * MobileTokenManager.rollback and then closes.
 */
package it.daldelin.worker.ui.mobiletoken;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.utils.HashUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.mobiletoken.BaseMobileTokenViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileTokenPINActivity extends BaseActivity implements View.OnClickListener {

  private TextInputLayout checkInput1;
  private TextInputLayout checkInput2;

  private Button confermaAttivazione;

  /**
   * The whole string must be 4 to 8 digits, because the anchors make find() act as a full match.
   * "1234" and "12345678" match; "123", "123456789" and "12a4" do not.
   */
  private final Pattern pinPattern = Pattern.compile("^[0-9]{4,8}$");
  private MobileTokenDialogConfermaAttivazione dialogConfermaAttivazione;
  private BaseMobileTokenViewModel viewModel;


  /**
   * Null replies are ignored, and errors other than -99 get no feedback here.
   */
  private final ViewModelCallbacks<TWRispostaOTPAttivazioneModel> callback = new ViewModelCallbacks<TWRispostaOTPAttivazioneModel>() {
    @Override
    public void onResponse(TWRispostaOTPAttivazioneModel response) {
      if (response != null)
        if (response.isOk()) {
          // Reuses the single dialog instance created in onCreate.
          dialogConfermaAttivazione.show(getFragmentManager(), "Dialog");
          MobileTokenPINActivity.this.overridePendingTransition(R.animator.slide_up, android.R.anim.fade_out);
        } else if (response.errore == -99) {
          new AlertDialog.Builder(MobileTokenPINActivity.this)
                  .setTitle("Trenkwalder")
                  .setMessage(response.descrizione)
                  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Rollback runs before the activity finishes, only after the user taps Ok.
                      MobileTokenManager.rollback(getApplicationContext());
                      finish();
                    }
                  }).create().show();
        }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mobile_token_pin);
    setToolbar(R.id.toolbar_login, getString(R.string.text_title_attivazione_token));
    viewModel = BaseMobileTokenViewModel.newInstance(this);

    checkInput1 = (TextInputLayout) findViewById(R.id.check_pin);
    checkInput2 = (TextInputLayout) findViewById(R.id.check_conferma_pin);

    checkInput1.setCounterEnabled(true);
    // The counter limit matches the pattern's upper bound of 8 digits.
    checkInput1.setCounterMaxLength(8);
    checkInput1.setErrorEnabled(true);
    if (checkInput1.getEditText() != null) {
      checkInput1.getEditText().addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Runs on every keystroke without showing an error, only to enable or disable the
          // confirm field.
          validatePin(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
      });
    }

    // When focus leaves, the same validation runs again but now sets or clears the error.
    checkInput1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
          validatePin(true);
      }
    });

    checkInput2.setErrorEnabled(true);
    if (checkInput2.getEditText() != null) {
      checkInput2.getEditText().setImeOptions(EditorInfo.IME_ACTION_GO);
      checkInput2.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;
          if (actionId == EditorInfo.IME_ACTION_GO) {
            // The confirm button is enabled and clicked only if the PINs match. The action is
            // consumed either way, and pinsMatch has already shown any error.
            if (pinsMatch()) {
              confermaAttivazione.setEnabled(true);
              confermaAttivazione.performClick();
            }

            handled = true;
          }
          return handled;
        }
      });
    }

    confermaAttivazione = (Button) findViewById(R.id.button_attivazione_token);
    confermaAttivazione.setOnClickListener(this);

    // Created once here and reused for every successful reply.
    dialogConfermaAttivazione = MobileTokenDialogConfermaAttivazione.newInstance();

    AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_token_pin));
  }


  @Override
  protected int getCustomHomeIconId() {
    return R.drawable.ic_action_dismiss;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Each resume focuses the first PIN field and asks for the soft keyboard.
    if (checkInput1.getEditText() != null) {
      checkInput1.getEditText().requestFocus();

      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(checkInput1.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public void onClick(View v) {

    // Only a match is required here. The confirm field can only be edited while the first PIN
    // passes validatePin.
    if (v == confermaAttivazione)

      if (pinsMatch() && checkInput1.getEditText() != null) {
        String pin = checkInput1.getEditText().getText().toString();

        TWRichiestaOTPAttivazioneModel model = new TWRichiestaOTPAttivazioneModel();

        // The activation code is read from DataManager's stored setting. The PIN itself is sent
        // only as its SHA-1 hash.
        model.CodiceAttivazione = DataManager.get(getBaseContext()).getSettingMobileTokenCodiceAttivazione();
        model.Pin = HashUtils.SHA1(pin);
        model.VersioneSP = 1;

        viewModel.attivaServizio(model, callback);
      }
  }

  /**
   * Returns true only when the first field matches pinPattern, and empty text gives false. The
   * confirm field is always enabled or disabled to match the result. showError decides whether the
   * first field's error is also set or cleared.
   */
  private boolean validatePin(boolean showError) {
    boolean isValid = false;

    if (checkInput1.getEditText() != null) {

      String pin_1 = checkInput1.getEditText().getText().toString();

      if (!TextUtils.isEmpty(pin_1)) {
        Matcher matcher = pinPattern.matcher(pin_1);
        isValid = matcher.find();
      }

      if (showError)
        checkInput1.setError(isValid ? null : getString(R.string.error_validation_pin));

      if (checkInput2.getEditText() != null)
        checkInput2.getEditText().setEnabled(isValid);
    }

    return isValid;
  }

  /**
   * Sets the confirm field's error as a side effect: empty text gives the required message,
   * different text gives the mismatch message, and equal text clears it. For example, "1234"
   * against "1243" sets the mismatch error and returns false. If either EditText is missing, it
   * returns false without touching any error.
   */
  private boolean pinsMatch() {
    boolean matches = false;

    if (checkInput1.getEditText() != null && checkInput2.getEditText() != null) {

      String pin_1 = checkInput1.getEditText().getText().toString();
      String pin_2 = checkInput2.getEditText().getText().toString();

      if (!TextUtils.isEmpty(pin_2))
        if (pin_1.equals(pin_2)) {
          matches = true;
          checkInput2.setError(null);
        } else
          checkInput2.setError(getString(R.string.mobiletoken_attivazione_pin_mismatch));
      else
        checkInput2.setError(getString(R.string.error_validation_required_default));
    }

    return matches;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is handled here by closing with a fade. Any other item's result comes from the
    // superclass.
    boolean handled = true;
    if (item.getItemId() == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.none, R.anim.fade_out);
    } else
      handled = super.onOptionsItemSelected(item);
    return handled;
  }
}
