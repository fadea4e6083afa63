/*
 * Runs a two-stage sign-up screen built on a ListView form. At first the list holds only a tax
 * code row. Submitting it, from the submit button or from the row's own submit action, validates
 * the code and passes it to a RegistrazioneViewModel check. An OK result locks that row and
 * appends the rest of the form. The registration button then validates every row, copies the
 * values into a request model and hands it to the FormViewModel field, which reports back through
 * onResponse. A scroll listener fades in the footer when the list nears its end.
 */
package it.daldelin.worker.ui.registrazione;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWValidationResultModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.WebViewActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.FormAdapter;
import it.daldelin.worker.ui.util.Items;
import it.daldelin.worker.ui.util.views.HelperArrayAdapter;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.form.FormViewModel;
import it.daldelin.worker.viewmodels.registrazione.BaseRegistrazioneViewModel;
import it.daldelin.worker.viewmodels.registrazione.FormModel;
import it.daldelin.worker.viewmodels.registrazione.FormModelBuilder;
import it.daldelin.worker.viewmodels.registrazione.RegistrazioneViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RegistrationActivity extends BaseActivity
        implements View.OnClickListener, ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> {

    /**
     * Built during field initialisation, before onCreate, with this activity as its context.
     * submitRegistration calls its saveRegistration with this activity as the callback, so the
     * result arrives in onResponse.
     */
    private FormViewModel viewModel = new FormViewModel(this);
    private ListView listview;
    private Button buttonSubmit;
    private Button buttonRegistration;
    private LinearLayout footer;
    /**
     * Created in loadLayout and read by both submit functions, so those functions work only after
     * onCreate has run. Its item 0 is the tax code row, and createRegistrationForm adds the later
     * rows to it.
     */
    private FormAdapter adapter;

    /**
     * Runs only while adapter item 0 is a FormModel and its text field can be found. On a valid
     * code it shows a loading message and waits for the check result before changing the form.
     */
    Function<Void, Void> submitCodiceFiscale = new Function<Void, Void>(){
        @Override
        public Void apply(Void input) {
            // A separate view model, created on each call, performs the tax code check. This local
            // variable shadows the FormViewModel field of the same name.
            RegistrazioneViewModel viewModel = (RegistrazioneViewModel)
                    BaseRegistrazioneViewModel.newInstance(RegistrationActivity.this);

            if (adapter.getItem(0) instanceof FormModel) {

                final FormModel cf = ((FormModel) adapter.getItem(0));
                // The row view is found through the ListView's first visible child, so this relies
                // on the tax code row being the top row on screen, as it is while it is the only
                // row.
                EditText editTextCF = getTextInputForm(0).getEditText();
                if(editTextCF != null) {
                    // The text is normalised before validation because the pattern accepts only
                    // uppercase letters. For example, "  abcdef12g34h567i " becomes
                    // "ABCDEF12G34H567I", which has the 16-character shape the pattern checks.
                    cf.value = editTextCF.getText().toString().toUpperCase().trim();
                    if (adapter.validator.validate(cf)) {
                        showLoading("Verifica del codice fiscale");
                        viewModel.checkCodiceFiscale(cf.value.toString(),
                                new ViewModelCallbacks<TWRispostaBaseModel>() {
                                    @Override
                                    public void onResponse(@NonNull TWRispostaBaseModel response) {
                                        // Loading is hidden on any response, but only an OK
                                        // response changes the form; otherwise nothing else
                                        // happens here.
                                        hideLoading();
                                        TextInputLayout text = (TextInputLayout)listview.getChildAt(0).findViewById(R.id.text);
                                        if (response.isOk()) {
                                            // Both flags are set before createRegistrationForm
                                            // appends the remaining rows, which include a Cognome
                                            // row that also requests focus.
                                            cf.isLocked = true;
                                            cf.isFocusRequested = false;
                                            text.setError(null);
                                            createRegistrationForm();
                                        }
                                    }
                                });
                    }
                }
            }

            return null;
        }
    };

    /**
     * Run by the registration button. It checks every row through the adapter, and only when all
     * of them pass does it build the request and send it.
     */
    Function<Void, Void> submitRegistration = new Function<Void, Void>(){
        @Override
        public Void apply(Void input) {
            // Nasconde la tastiera se è aperta
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText){
                v.clearFocus();
            }

            // Validazione e invio della registrazione
            boolean isAllValid = adapter.validate();
            if(isAllValid) {
                showLoading("Registrazione");
                // Values are keyed by the names given with setName, so every key read below must
                // match a name in loadLayout or createRegistrationForm. A key with no entry comes
                // back as null.
                HashMap<String, Object> values = adapter.getValues();

                TWRichiestaRegistraNuovoUtenteModel model = new TWRichiestaRegistraNuovoUtenteModel();
                // String.valueOf turns a null entry into the text "null", not into null. These
                // three fields are marked required in the form.
                model.CodiceFiscale = String.valueOf(values.get("CodiceFiscale"));
                model.Cognome = String.valueOf(values.get("Cognome"));
                model.Nome = String.valueOf(values.get("Nome"));
                Object emailObj = values.get("Email");
                // Email is the only optional field sent in the request, so here a missing value
                // stays null instead of becoming the text "null".
                model.Email = emailObj != null ? String.valueOf(emailObj) : null;
                String cellulare = String.valueOf(values.get("Cellulare"));
                // The ten-digit number from the form gets the Italian dialling prefix:
                // "3331234567" becomes "+393331234567".
                model.Cellulare = cellulare != null ? String.format("+39%s", cellulare) : null;
                // These casts expect the radio row to hold an Integer (0 or 1, as set in the Sesso
                // builder), the date row a Date and the autocomplete rows Integer ids. Any other
                // type throws ClassCastException.
                model.Sesso = (Integer) values.get("Sesso");
                model.DataNascita = (Date) values.get("DataNascita");
                model.IdComuneNascita = (Integer) values.get("IdComuneNascita");
                model.IdComuneResidenza = (Integer) values.get("IdComuneResidenza");
                model.IdComuneDomicilio = (Integer) values.get("IdComuneDomicilio");
                model.IdNazione = (Integer) values.get("IdNazione");

                // The result is delivered to onResponse, which hides the loading message shown
                // above.
                viewModel.saveRegistration(model, RegistrationActivity.this);
            }

            Log.d(this.getClass().getName(), isAllValid ? "VALIDO" : "NON TUTTO VALIDO");
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Carico il corretto layout */
        loadLayout();


    }

    /**Carico il giusto layout delle activity*/
    private void loadLayout() {
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_registration);

        // toolbar is not declared in this class; it is a field inherited from BaseActivity,
        // assigned here before setSupportActionBar uses it.
        toolbar = (Toolbar) findViewById(R.id.toolbar_registration);
        listview = (ListView) findViewById(R.id.listview);
        buttonSubmit = (Button) findViewById(R.id.button_submit);
        buttonRegistration = (Button) findViewById(R.id.button_registration);
        footer = (LinearLayout)findViewById(R.id.footer);
        // Both buttons share onClick, which picks the step by view id.
        buttonSubmit.setOnClickListener(this);
        buttonRegistration.setOnClickListener(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setTitle(R.string.nav_registrazione);

        }

        // The form starts with the tax code row only. The pattern accepts either a 16-character
        // code (six letters, then alternating digit-or-letter groups and single letters) or 11
        // digits such as "12345678901". The text transform uppercases and trims the input and maps
        // null to an empty string. The submit action ties this row to submitCodiceFiscale.
        ArrayList<FormModel> list = new ArrayList<FormModel>();
        FormModel cf = new FormModelBuilder()
                .setName("CodiceFiscale")
                .setInputType(FormModel.FormTypeHelper.Text)
                .setLabel(getString(R.string.registration_text_cf))
                .setRegex("^([A-Z]{6}[0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]|[0-9]{11})$")
                .requireFocus()
                .required()
                .setValidation(getString(R.string.error_validation_codicefiscale))
                .setSubmitAction(submitCodiceFiscale)
                .setTextTransformFunction(new Function<String, String>() {
                    @Override
                    public String apply(String input) {
                        return input != null ? input.toUpperCase().trim() : "";
                    }
                })
                .create();
        list.add(cf);
        adapter = new FormAdapter(this, list);
        listview.setAdapter(adapter);
        // Scroll handling clears focus when the user starts dragging and fades the footer in once
        // the end of the list is near.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stops a new fade from starting on every onScroll callback while one is running. It
            // is reset when the animation ends.
            private boolean isAnimating = false;
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hide keyboard onScroll...
                if(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if(currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never shows the footer.
                if (totalItemCount > 0) {
                    // lastItem is one past the last visible position. With 20 rows, the first
                    // visible at 15 and 4 visible, lastItem is 19 and 20 - 19 = 1, so the footer
                    // is shown. With the first visible at 10 the gap is 6 and nothing happens.
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (totalItemCount - lastItem <= 1) {
                        // Near the end... show footer
                        if(!isAnimating) {
                            isAnimating = true;
                            ViewCompat.animate(footer)
                                    .alpha(1f)
                                    .setDuration(200)
                                    .setInterpolator(new LinearOutSlowInInterpolator())
                                    .setListener(new ViewPropertyAnimatorListenerAdapter(){
                                        // The footer is made visible when the fade starts because
                                        // createRegistrationForm sets it to GONE, and a change of
                                        // alpha alone would not show it.
                                        @Override public void onAnimationStart(View view) {
                                            footer.setVisibility(View.VISIBLE);
                                        }
                                        @Override public void onAnimationEnd(View view) {
                                            isAnimating = false;
                                        }
                                    })
                                    .start();
                        }
                    }
                }
            }
        });



    }



    /**Gestisco il tasto back in alto*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow leads to HomeActivity, while the hardware back button below leads to
        // LoginActivity.
        boolean superResult;
        //Gestisco l'evento click sull'icona della home per fare in modo che riportia l'utente alla home generale
        if (item.getItemId() == android.R.id.home) {
            Intent upIntent = new Intent(this, HomeActivity.class);
            NavUtils.navigateUpTo(this, upIntent);
            superResult = true;

        } else {

            // In tutti gli altri casi richiamo il metodo della superclasse.
            superResult = super.onOptionsItemSelected(item);

        }

        return superResult;
    }

    /**Gestisco il tasto back hardware del device*/
    @Override
    public void onBackPressed()
    {
        // Back goes to LoginActivity rather than to the previous screen. The slide-out transition
        // is applied after navigation has been requested.
        Intent upIntent = new Intent(this, LoginActivity.class);
        NavUtils.navigateUpTo(this, upIntent);
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public void onClick (View v)
    {
        // Each button runs its step function directly with a null input, which neither function
        // reads.
        switch(v.getId())
        {
            case R.id.button_registration:
                submitRegistration.apply(null);
                break;
          case R.id.button_submit:submitCodiceFiscale.apply(null);break;
        }

    }

    /**
     * Receives the saveRegistration result. On success the returned account's username and
     * password are stored with auto-login enabled. HomeActivity then starts in a new, cleared
     * task, so back cannot return to this form.
     */
    @Override
    public void onResponse(TWRispostaRegistraNuovoUtenteModel response) {
        hideLoading();
        if (response.isOk()) {
            DataManager dataManager = getDataManager();
            dataManager.saveSettingUsername(response.AccountUtente.Username);
            dataManager.saveSettingPassword(response.AccountUtente.Password);
            dataManager.saveSettingLoginAuto(true);

            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // When there are per-field validation results, their descriptions go into a list
            // inside a dialog titled with the response description; otherwise only that
            // description is shown.
            if(response.ValidationResults != null && !response.ValidationResults.isEmpty()) {
                List<Items> itemsList = new ArrayList<Items>();
                Drawable img = ContextCompat.getDrawable(getBaseContext(), R.drawable.arrow);
                for (TWValidationResultModel validationResult : response.ValidationResults) {
                    itemsList.add(new Items(validationResult.Descrizione, img));
                }
                // The dialog is shown before its list gets an adapter. This still works because lv
                // belongs to the inflated view the dialog displays, so setting the adapter
                // afterwards fills the visible list.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_custom, null);
                ListView lv = (ListView) convertView.findViewById(R.id.listView1);
                lv.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.colorAccent))); // set color
                lv.setDividerHeight(2); // set height
                builder.setView(convertView).setTitle(response.descrizione).setPositiveButton("Ok", null).show();
                // This local adapter shadows the form adapter field.
                ArrayAdapter<Items> adapter = new HelperArrayAdapter(this, itemsList);
                lv.setAdapter(adapter);
            } else {
                showAlert(response.descrizione);
            }
        }
    }


    /**
     * Returns the TextInputLayout with id text inside the child at the given index. It returns
     * null if that child is not a LinearLayout or has no such layout. The index counts visible
     * children, not adapter positions, so the two match only while the list is scrolled to the
     * top.
     */
    private TextInputLayout getTextInputForm(int position) {
        if(listview.getChildAt(position) instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) listview.getChildAt(position);
            if(ll.findViewById(R.id.text) != null && ll.findViewById(R.id.text) instanceof TextInputLayout) {
                return (TextInputLayout) ll.findViewById(R.id.text);
            }
        }
        return null;
    }

    /**
     * Called once the tax code check succeeds. It swaps the submit button for the registration
     * button, hides the footer so the scroll listener can fade it in again, and adds the remaining
     * rows.
     */
    void createRegistrationForm() {

        buttonSubmit.setVisibility(View.GONE);
        buttonRegistration.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);

        // Row names are the keys submitRegistration reads, though it does not copy ConfermaEmail,
        // ConfermaCellulare, CondizioniVendita or Privacy into the request. Email and
        // ConfermaEmail are the only input rows without required(). The email pattern wants 1 to
        // 256 local characters, an @, a first domain label of up to 65 characters and one or more
        // dotted labels. The phone pattern wants exactly ten digits, and the +39 prefix is added
        // on submit.
        Collection<FormModel> items  = Arrays.asList(
                // NOME E COGNOME
                new FormModelBuilder()
                        .setName("Cognome")
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setLabel(getString(R.string.registration_text_cognome))
                        .setRegex("^[a-zA-Z '-]+$")
                        .required()
                        .requireFocus()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .create(),
                new FormModelBuilder()
                        .setName("Nome")
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setLabel(getString(R.string.registration_text_nome))
                        .setRegex("^[a-zA-Z '-]+$")
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .create(),
                // SESSO
                new FormModelBuilder()
                        .setName("Sesso")
                        .addItem(new FormModelBuilder().setLabel("Maschio").setValue(0).create())
                        .addItem(new FormModelBuilder().setLabel("Femmina").setValue(1).create())
                        .setInputType(FormModel.FormTypeHelper.Radio)
                        .required()
                        .setLabel(getString(R.string.registration_text_sex))
                        .create(),
                // DATA DI NASCITA
                new FormModelBuilder()
                        .setName("DataNascita")
                        .setInputType(FormModel.FormTypeHelper.Date)
                        .setLabel(getString(R.string.registration_text_born))
                        .setPlaceholder("Seleziona data di nascita")
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .setStartDate(18, 0, 0)
                        .create(),
                // NAZIONE
                new FormModelBuilder()
                        .setName("IdNazione")
                        .setInputType(FormModel.FormTypeHelper.Autocomplete)
                        .setLabel(getString(R.string.registration_text_cittadinanza))
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .setDataSourceType(FormModel.DataSourceType.Nazioni)
                        .create(),
                // COMUNE NASCITA
                new FormModelBuilder()
                        .setName("IdComuneNascita")
                        .setInputType(FormModel.FormTypeHelper.Autocomplete)
                        .setLabel(getString(R.string.registration_text_borncomune))
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .setHelper("Se sei un cittadino straniero inserisci il Paese di provenienza.")
                        .setDataSourceType(FormModel.DataSourceType.ComuniNascita)
                        .create(),
                // COMUNE RESIDENZA
                new FormModelBuilder()
                        .setName("IdComuneResidenza")
                        .setInputType(FormModel.FormTypeHelper.Autocomplete)
                        .setLabel(getString(R.string.registration_text_residenza))
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .setDataSourceType(FormModel.DataSourceType.Comuni)
                        .create(),
                // COMUNE DOMICILIO
                new FormModelBuilder()
                        .setName("IdComuneDomicilio")
                        .setInputType(FormModel.FormTypeHelper.Autocomplete)
                        .setLabel(getString(R.string.registration_text_domicilio))
                        .required()
                        .setValidation(getString(R.string.error_validation_required_default))
                        .setDataSourceType(FormModel.DataSourceType.Comuni)
                        .create(),
                // Etichetta informativo
                new FormModelBuilder()
                        .setInputType(FormModel.FormTypeHelper.Label)
                        .setLabel(getString(R.string.registration_text_info))
                        .create(),
                // Email
                new FormModelBuilder()
                        .setName("Email")
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .setLabel(getString(R.string.registration_text_email))
                        .setRegex("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
                        .setValidation(getString(R.string.error_validation_default))
                        .create(),
                // Conferma Email
                new FormModelBuilder()
                        .setName("ConfermaEmail")
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .setLabel(getString(R.string.registration_text_confemail))
                        .setRegex("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
                        .setConfirmationOf("Email")
                        .setValidation(getString(R.string.error_validation_default))
                        .create(),
                // Cellulare
                new FormModelBuilder()
                        .setName("Cellulare")
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE)
                        .setLabel(getString(R.string.registration_text_phone))
                        .required()
                        .setRegex("^[0-9]{10}$")
                        .setValidation(getString(R.string.error_validation_default))
                        .create(),
                new FormModelBuilder()
                        .setName("ConfermaCellulare")
                        .setInputType(FormModel.FormTypeHelper.Text)
                        .setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE)
                        .setLabel(getString(R.string.registration_text_confphone))
                        .required()
                        .setRegex("^[0-9]{10}$")
                        .setConfirmationOf("Cellulare")
                        .setValidation(getString(R.string.error_validation_default))
                        .create(),
                // Condizioni di vendita
                new FormModelBuilder()
                        .setName("CondizioniVendita")
                        .setInputType(FormModel.FormTypeHelper.Checkbox)
                        .setLabel("Dichiaro di aver letto e di accettare le ")
                        .setLink("condizoni di vendita",
                                WebViewActivity.newIntent(this,
                                        "file:///android_asset/condizioni_vendita.html",
                                        "Condizioni di vendita",
                                        R.color.colorAccent))
                        .required()
                        .setValidation("E' necessario accettare le condizioni per registrarsi")
                        .create(),
                // Privacy
                new FormModelBuilder()
                        .setName("Privacy")
                        .setInputType(FormModel.FormTypeHelper.Checkbox)
                        .setLabel("Dichiaro di aver letto e di accettare ")
                        .setLink("l'informativa sulla privacy",
                                WebViewActivity.newIntent(this,
                                        "file:///android_asset/privacy.html",
                                        "Informativa Privacy",
                                        R.color.colorAccent))
                        .required()
                        .setValidation("E' necessario accettare per registrarsi")
                        .create()
        );

        // Adds the new rows to the adapter that already holds the tax code row.
        adapter.addItems(items);
    }

}
