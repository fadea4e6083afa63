/*
 * Runs one survey as a stack of fragment pages (welcome, questions, recap, exit) in one container,
 * driven by the survey that SurveyViewModel fetches for the id passed in the intent. onResponse
 * indexes the survey's questions and answer options and picks the start page, and the submit
 * button then moves forward through onClick and goNextPage. Each answer is saved before the next
 * page is chosen by getNextId, either by an answer's branch or by the question order. A recap page
 * resets the back stack, so later edits started from the recap pop back to it through
 * goBackToRecap. The exit page returns the completion result to the caller and finishes.
 */
package it.daldelin.worker.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.Enums;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAnswerModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCompleteSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.NotificationTimer.ActionTimerListener;
import it.daldelin.worker.ui.util.NotificationTimer.ActionTiming;
import it.daldelin.worker.ui.util.NotificationTimer.CloseAnimation;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.survey.SurveyViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyActivity extends BaseActivity implements ViewModelCallbacks<TWRispostaSurveyModel>, View.OnClickListener, FragmentManager.OnBackStackChangedListener, ActionTimerListener {


    public static final String ARG_ID_SURVEY_AGENTE = "idSurveyAgente";
    public static final String ARG_ID_WF_STARTER_ATTESTATO = "idWfStarterAttestato";
    public static final String ARG_ID_WF_STARTER_ATTESTATO_ENC = "idWfStarterAttestatoEnc";
    /**
     * Answers the user has already given, keyed by IDSurveyRisposte; refresh rebuilds this map
     * from survey.UserAnswers.
     */
    public Map<Integer, TWSurveyAgenteAnswerModel> userAnswers = new HashMap<>();

    public Button buttonSubmit;

    public TWRispostaSurveyModel survey;

    /**
     * Starts true and only completeSurvey sets it, so it decides the result code when the exit
     * page is submitted.
     */
    public boolean isSurveySuperata = true;
    /**
     * Id del survey dell'agente
     */
    protected int idSurveyAgente;
    /**
     * This and the next two fields stay at their defaults until completeSurvey succeeds, and are
     * then put in the result intent when the exit page is submitted.
     */
    public int newIdSurveyAgente;
    public int idWFStarterAttestato;
    public String idWFStarterAttestatoEnc;
    /**
     * Non-null only while a fetch is pending; onPause uses it to cancel that fetch, and onResponse
     * clears it.
     */
    private CancellableModelCallback<TWRispostaSurveyModel> viewModelCallback;
    private boolean fetchCancelled = false;
    /**
     * The negative page ids are sentinels, so they cannot clash with real question link ids, which
     * the code treats as positive (see onResponse and getNextId).
     */
    private final static int INDEX_NONE = -99;
    private final static int INDEX_EXIT = -3;
    private final static int INDEX_RECAP = -2;
    private final static int INDEX_WELCOME = -1;

    /**
     * Every answer option of every question, keyed by IDSurveyDomandeLINKRisposte; getNextId reads
     * the VaiAllaFine and IDSurveyDomandeLINKFiglio flags from it.
     */
    public Map<Integer, TWSurveyAnswerModel> answers = new HashMap<>();
    private Map<Integer, TWSurveyAgenteQuestionModel> questions = new HashMap<>();

    private Toolbar toolbar;
    private SurveyViewModel viewModel = new SurveyViewModel(this);

    private Button notificationButton;
    private LinearLayout notificationView = null;
    private ActionTiming notificationTimer = new ActionTiming();
    private TextView notificationLabel = null;

    /**
     * Set to true after each successful save, to show that the answers have changed since the
     * recap was built.
     */
    public boolean needsReloadRecap = false;
    /**
     * Id of the page last shown or popped to (a question link id or a sentinel); goBackToRecap
     * loops until it becomes INDEX_RECAP.
     */
    private int currentQuestionId;

    public static Intent newIntent(final Context ctx, final int idSurveyAgente) {
        final Intent intent = new Intent(ctx, SurveyActivity.class);
        // The id is stored under "id", the same key onCreate reads, not under
        // ARG_ID_SURVEY_AGENTE.
        intent.putExtra("id", idSurveyAgente);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        setToolbar(R.id.toolbar_detail, null);

        // A missing extra reads as 0, and any value that is not positive only shows an alert, so
        // no request is made.
        idSurveyAgente = getIntent().getIntExtra("id", 0);
        if (idSurveyAgente > 0) {
            fetchData();
        } else {
            showAlert("Impossibile caricare i dati della pagina");
        }

        buttonSubmit = (Button) findViewById(R.id.button_submit);
        if (buttonSubmit == null) {
            showAlert("Impossibile caricare i dati della pagina");
            finish();
        }
        buttonSubmit.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.domanda_toolbar);

        notificationButton = (Button) findViewById(R.id.timedNotification);

        // Every push or pop then runs updateLayout, which keeps the back icon and the button label
        // in step with the top page.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewModelCallback != null) {
            viewModelCallback.cancel();
            viewModelCallback = null;
            hideLoading();
            fetchCancelled = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch that onPause cancelled is sent again, with its loading, through a new view
        // model: the old one hands a late answer to the cancelled callback, which drops it.
        if (fetchCancelled) {
            fetchCancelled = false;
            viewModel = new SurveyViewModel(this);
            fetchData();
        }
    }

    private void fetchData() {
        showLoading();
        // A callback that is still pending is reused, so two fetches share one cancellable
        // callback rather than leaving one that onPause cannot reach.
        if (viewModelCallback == null) {
            viewModelCallback = CancellableModelCallback.create(this);
        }
        viewModel.fetchData(idSurveyAgente, viewModelCallback);
    }

    @Override
    public void onResponse(TWRispostaSurveyModel response) {
        // Cleared first so that a later onPause does not cancel a request that has already
        // finished or mark it for refetch.
        viewModelCallback = null;
        hideLoading();
        if (response.isOk() && response.Header != null) {
            this.survey = response;
            // Both maps are filled before any page is built, because createPageById and getNextId
            // read them.
            extractAnswers(survey);
            extractQuestions(survey);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(survey.Header.Descrizione);
            }

            // The header's link id picks the start page: a positive id resumes at that question,
            // INDEX_RECAP (-2) opens the recap, and any other value shows the welcome page.
            if (survey.Header.IdSurveyDomandeLink > 0) {
                showPageById(survey.Header.IdSurveyDomandeLink, false);
            } else if( survey.Header.IdSurveyDomandeLink == INDEX_RECAP ){
                showPageById(INDEX_RECAP);
            } else {
                showPageById(INDEX_WELCOME, true);
            }
        } else {
            showAlert("Impossibile caricare il test");
        }
    }

    /**
     * Duplicate answer ids overwrite earlier ones, and the map is never cleared, so a refetch only
     * adds or replaces entries; refresh is called here so that userAnswers matches the survey just
     * loaded.
     */
    private void extractAnswers(TWRispostaSurveyModel survey) {
        if (survey != null && survey.Questions != null && !survey.Questions.isEmpty()) {
            for (TWSurveyAgenteQuestionModel q : survey.Questions) {
                if (q.ElencoRisposte != null && !q.ElencoRisposte.isEmpty()) {
                    for (TWSurveyAnswerModel a : q.ElencoRisposte) {
                        answers.put(a.IDSurveyDomandeLINKRisposte, a);
                    }
                }
            }
        }
        refresh();
    }

    private void extractQuestions(TWRispostaSurveyModel survey) {
        if (survey != null && survey.Questions != null && !survey.Questions.isEmpty()) {
            for (TWSurveyAgenteQuestionModel q : survey.Questions) {
                questions.put(q.IDSurveyDomandeLINK, q);
            }
        }
    }

    public void showPageById(final int IDSurveyDomandeLINK) {
        showPageById(IDSurveyDomandeLINK, true);
    }

    /**
     * Forwards true for animate and false for fromRecap to the three-argument overload.
     */
    public void showPageById(final int IDSurveyDomandeLINK, final boolean animate) {
        showPageById(IDSurveyDomandeLINK, true, false);
    }

    /**
     * Pushes the page for the given id onto the back stack and records the id in
     * currentQuestionId.
     */
    public void showPageById(final int IDSurveyDomandeLINK, boolean animate, final boolean fromRecap) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment page = createPageById(IDSurveyDomandeLINK, fromRecap);
        // The recap and exit pages clear the whole back stack first, so they become its only
        // entry; this is why updateLayout shows no back icon on them and why goBackToRecap can
        // stop at the recap.
        if (page instanceof SurveyExitFragment || page instanceof SurveyRecapFragment) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // reset Pila
            animate = false;
        }

        if (animate) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        ft.replace(R.id.item_detail_container, page);
        ft.addToBackStack(null);
        ft.commit();
        currentQuestionId = IDSurveyDomandeLINK;
    }

    /**
     * Metodo ausiliario che costruisce il fragment in base al suo tipo
     */
    private Fragment createPageById(int IDSurveyDomandeLINK, final boolean fromRecap) {
        Fragment fragment = null;
        final TWSurveyAgenteQuestionModel q;
        switch (IDSurveyDomandeLINK) {
            case INDEX_WELCOME:
                fragment = SurveyWelcomeFragment.newInstance(survey != null ? survey.Header : null);
                break;
            case INDEX_RECAP:
                fragment = new SurveyRecapFragment();
                break;
            case INDEX_EXIT:
                fragment = SurveyExitFragment.newInstance(survey != null ? survey.Header : null);
                break;
            default:
                q = getQuestionById(IDSurveyDomandeLINK);
                if (hasId(IDSurveyDomandeLINK) && q != null) {
                    // tipo 4: domanda descrittiva in HTML
                    if (q.IDSurveyDomandeTipo == BaseSurveyQuestionFragment.QUESTION_TYPE_HTML) {
                        fragment = SurveyQuestionHtmlFragment.newInstance(q);
                    } else {
                        // fromRecap is passed only to ordinary question pages, where
                        // isCurrentPageFromRecap later reads it to switch onClick to the edit
                        // flow.
                        fragment = BaseSurveyQuestionFragment.newInstance(q, fromRecap);
                    }
                }
                break;
        }
        return fragment;
    }

    /**
     * Picks the next page after a saved answer, in this order: a chosen option with VaiAllaFine
     * goes to the recap, one with a positive child id goes to that child, any option in the
     * multi-choice list with VaiAllaFine goes to the recap, and otherwise the next question by
     * order. For example, option 12 with IDSurveyDomandeLINKFiglio 30 returns 30. A null answer or
     * an unknown question also gives INDEX_RECAP.
     */
    private int getNextId(final TWRichiestaSaveSurveyRispostaModel answer) {
        if (answer != null) {
            // controlla la risposta
            if (answers.containsKey(answer.IDSurveyDomandeLINKRisposte)) {
                final TWSurveyAnswerModel a = answers.get(answer.IDSurveyDomandeLINKRisposte);
                if (a != null) {
                    // se l'utente ha dato questa risposta, allora potrebbe indicare la fine del test
                    if (a.VaiAllaFine) {
                        return INDEX_RECAP;
                    }

                    // se l'utente ha dato questa risposta, allora potrebbe indicare un altra domanda "figlia"
                    if (a.IDSurveyDomandeLINKFiglio > 0) {
                        return a.IDSurveyDomandeLINKFiglio;
                    }
                }
            }

            // se l'utente ha dato almeno una risposta e che indica la fine del test
            if (answer.IDSurveyDomandeLINKRisposteList != null && answer.IDSurveyDomandeLINKRisposteList.length > 0) {
                for (final int idRisposta : answer.IDSurveyDomandeLINKRisposteList) {
                    if (answers.containsKey(idRisposta)) {
                        if (answers.get(idRisposta).VaiAllaFine) {
                            // vai al recap
                            return INDEX_RECAP;
                        }
                    }
                }
            }

            // avanza di un id
            TWSurveyAgenteQuestionModel currentQuestion = questions.get(answer.IDSurveyDomandeLINK);

            if (currentQuestion != null) {
                return nextIdOrder(currentQuestion);
            }
        }
        return INDEX_RECAP;
    }

    /**
     * Finds the question whose OrdineDomande is one more than the current one, scanning
     * survey.Questions and taking the first match; for example, order 3 looks for order 4. If no
     * question has that order, the survey is over and INDEX_RECAP is returned. survey must already
     * be loaded.
     */
    private int nextIdOrder(TWSurveyAgenteQuestionModel currentQuestion) {
        final int nextQuestionOrder = currentQuestion.OrdineDomande + 1;
        for (final TWSurveyAgenteQuestionModel q : survey.Questions) {
            if (q.OrdineDomande == nextQuestionOrder) {
                return q.IDSurveyDomandeLINK;
            }
        }

        return INDEX_RECAP;
    }

    private boolean hasQuestions() {
        return survey != null && survey.Questions != null && !survey.Questions.isEmpty();
    }

    /**
     * Linear scans over survey.Questions; both give false or null when the survey or its question
     * list is missing or empty.
     */
    private boolean hasId(final int IDSurveyDomandeLINK) {
        if (hasQuestions()) {
            for (final TWSurveyAgenteQuestionModel q : survey.Questions) {
                if (q.IDSurveyDomandeLINK == IDSurveyDomandeLINK) {
                    return true;
                }
            }
        }
        return false;
    }

    private TWSurveyAgenteQuestionModel getQuestionById(final int IDSurveyDomandeLINK) {
        if (hasQuestions()) {
            for (final TWSurveyAgenteQuestionModel q : survey.Questions) {
                if (q.IDSurveyDomandeLINK == IDSurveyDomandeLINK) {
                    return q;
                }
            }
        }
        return null;
    }

    /**
     * The page on top of the back stack, or null before the first commit.
     */
    private Fragment getCurrentPage() {
        return getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
    }

    /**
     * Salva una risposta e mostra la pagina indicata dal successHandler (se condizione vera)
     *
     * @param answer         la risposta da salvare
     * @param successHandler handler se la risposta e' salvata
     */
    private void saveAnswer(final TWRichiestaSaveSurveyRispostaModel answer, @NonNull final Runnable successHandler) {
        // A null answer means the question was left unanswered, so no request is sent and
        // successHandler never runs.
        if (answer == null) {
            showAlert("Impossibile procedere senza aver risposto alla domanda");
        } else {
            showLoading();
            // The answer is tied to the agent survey id from the loaded header, so saving needs
            // onResponse to have succeeded first.
            answer.IdSurveyAgente = survey.Header.IDSurveyAgente;
            viewModel.saveResponse(answer, new ViewModelCallbacks<TWRispostaBaseModel>() {
                @Override
                public void onResponse(TWRispostaBaseModel response) {
                    hideLoading();
                    // successHandler runs only when the server accepts the save; on an error the
                    // user stays on the same page and sees the server's description.
                    if (response.isOk()) {
                        needsReloadRecap = true;
                        successHandler.run();
                    } else {
                        showAlert(response.descrizione);
                    }
                }
            });
        }
    }

    /**
     * Marks the survey as complete on the server and stores the outcome fields that the exit page
     * later returns; successHandler runs only on success. This call uses the id from the intent,
     * not the header's IDSurveyAgente.
     */
    private void completeSurvey(@NonNull final Runnable successHandler) {
        showLoading();
        viewModel.completeSurvey(idSurveyAgente, new ViewModelCallbacks<TWRispostaCompleteSurveyModel>() {
            @Override
            public void onResponse(TWRispostaCompleteSurveyModel response) {
                hideLoading();
                if (response.isOk()) {
                    isSurveySuperata = response.Dati.isSurveySuperata;
                    newIdSurveyAgente = response.Dati.NewIdSurveyAgente;
                    idWFStarterAttestato = response.Dati.IdWFStarterAttestato;
                    idWFStarterAttestatoEnc = response.Dati.IdWFStarterAttestatoEnc;
                    successHandler.run();
                } else {
                    showAlert(response.descrizione);
                }
            }
        });
    }

    /**
     * Metodo che ottiene l'id della pagina corrente
     */
    private int getIdFromPage(Fragment page) {
        // Any page that is not a welcome, recap or ordinary question fragment maps to INDEX_NONE.
        return page instanceof SurveyWelcomeFragment ? INDEX_WELCOME :
                page instanceof SurveyRecapFragment ? INDEX_RECAP :
                        page instanceof BaseSurveyQuestionFragment ? ((BaseSurveyQuestionFragment) page).getIdSurveyDomandeLink() : INDEX_NONE;
    }

    /**
     * Metodo che porta alla pagina successiva
     */
    public void goNextPage() {
        // Each branch is chosen by the type of the top page. Question pages save first and move on
        // only after the save succeeds, while HTML pages move on by order without saving.
        final Fragment currentPage = getCurrentPage();
        if (currentPage instanceof SurveyWelcomeFragment) {
            if (hasQuestions()) {
                // The first element of the list is taken as the first question; its OrdineDomande
                // value is not checked.
                showPageById(survey.Questions.get(0).IDSurveyDomandeLINK);
            }

        } else if (currentPage instanceof BaseSurveyQuestionFragment) {
            final TWRichiestaSaveSurveyRispostaModel answer = ((BaseSurveyQuestionFragment) currentPage).getAnswer();
            saveAnswer(answer, new Runnable() {
                @Override
                public void run() {
                    showPageById(getNextId(answer));
                }
            });

        } else if (currentPage instanceof SurveyRecapFragment) {
            // Only exam surveys are completed on the server before the exit page; other categories
            // go straight to it and keep the default outcome fields.
            if (survey.Header.SurveyCategoria == Enums.SurveyCategoria.EsameFormazione) {
                completeSurvey(new Runnable() {
                    @Override
                    public void run() {
                        showPageById(INDEX_EXIT);
                    }
                });
            } else {
                showPageById(INDEX_EXIT);
            }
        } else if (currentPage instanceof SurveyQuestionHtmlFragment) {
            final TWSurveyAgenteQuestionModel q = ((SurveyQuestionHtmlFragment) currentPage).question;
            showPageById(nextIdOrder(q));

        } else if (currentPage instanceof SurveyExitFragment) {
            final Intent result = new Intent();
            result.putExtra(ARG_ID_SURVEY_AGENTE, newIdSurveyAgente);
            result.putExtra(ARG_ID_WF_STARTER_ATTESTATO, idWFStarterAttestato);
            result.putExtra(ARG_ID_WF_STARTER_ATTESTATO_ENC, idWFStarterAttestatoEnc);
            // RESULT_FAILED is returned when the survey was not passed. isSurveySuperata
            // starts true and only completeSurvey changes it, so surveys that are not exams finish
            // with RESULT_OK.
            setResult(isSurveySuperata ? RESULT_OK : RESULT_FAILED, result);
            finish();

        }
    }

    /**
     * Pops one page and recomputes currentQuestionId from the new top page; the result is false
     * when there was nothing to pop.
     */
    public boolean goPrevPage() {
        boolean popped = getSupportFragmentManager().popBackStackImmediate();
        currentQuestionId = getIdFromPage(getCurrentPage());
        return popped;
    }

    public void updateLayout() {
        // The back icon appears only with more than one entry, because popping the last entry
        // would leave the container empty; onBackPressed closes the activity in that case instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }

        // This label stays for pages of any other type and for an empty container.
        String buttonText = "Avanti";
        final Fragment currentPage = getCurrentPage();
        if (currentPage instanceof SurveyWelcomeFragment) {
            buttonText = getString(R.string.start);
        } else if (currentPage instanceof SurveyRecapFragment) {
            buttonText = getString(R.string.close);
        } else if (currentPage instanceof SurveyExitFragment) {
            buttonText = getString(R.string.exit);
        } else if (currentPage instanceof BaseSurveyQuestionFragment) {
            buttonText = getString(R.string.progress);
        }
        buttonSubmit.setText(buttonText);

    }

    /**
     * Pops pages one at a time until the recap is on top or nothing more can be popped. Because
     * showing the recap cleared the stack, it is the bottom entry during an edit flow, and the
     * result tells whether the loop got there.
     */
    public boolean goBackToRecap() {
        boolean ok = true;

        do {
            ok = goPrevPage();
        } while (ok && currentQuestionId != INDEX_RECAP);

        return (currentQuestionId == INDEX_RECAP);

    }

    @Override
    public void onBackStackChanged() {
        updateLayout();
    }

    @Override
    public void onBackPressed() {

        // The notification bar and the keyboard are dismissed before any navigation, both here and
        // in onClick.
        if (notificationView != null && (notificationView.getVisibility() == View.VISIBLE)) {
            notificationView.setVisibility(View.GONE);
        }

        checkInput();
        // With one entry or none, there is no previous page to pop to, so the activity itself is
        // closed.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            backActivity();
        } else {
            goPrevPage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_submit) {
            if (notificationView != null && (notificationView.getVisibility() == View.VISIBLE)) {
                notificationView.setVisibility(View.GONE);
            }
            checkInput();
            // Edit flow started from the recap. Question types below 4 are saved and may branch
            // further, and a missing answer gets saveAnswer's alert. Other types are not saved and
            // just advance by order.
            if (isCurrentPageFromRecap()) {
                final Fragment currentPage = getCurrentPage();
                if (currentPage instanceof BaseSurveyQuestionFragment) {
                    final TWRichiestaSaveSurveyRispostaModel answer = ((BaseSurveyQuestionFragment) currentPage).getAnswer();
                    if (answer == null || answer.TipoDomanda < BaseSurveyQuestionFragment.QUESTION_TYPE_HTML) {
                        saveAnswer(answer, new Runnable() {
                            @Override
                            public void run() {
                                goAhead(answer);
                            }
                        });
                    } else {
                        TWSurveyAgenteQuestionModel currentQuestion = questions.get(answer.IDSurveyDomandeLINK);
                        showPageById(nextIdOrder(currentQuestion));
                    }
                }
            } else {
                goNextPage();
            }
        }
    }

    /**
     * Closes the virtual keyboard
     */
    private void checkInput() {
        final View viewActivity = findViewById(R.id.surveyActivity);
        final Fragment currentPage = getCurrentPage();

        if (currentPage instanceof SurveyQuestionTextFragment) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(viewActivity.getWindowToken(), 0);
            }
        }
    }

    /**
     * Metodo ausiliario per chiudere questa activity
     */
    private void backActivity() {
        if (getCallingActivity() != null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            NavUtils.navigateUpTo(this,
                    new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            backActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Edit-flow step after a save from the recap: a branch to a child question that has not been
     * answered yet is shown, also marked fromRecap, so the edit continues. A recap result or a
     * child that is already answered returns to the recap instead.
     */
    private void goAhead(final TWRichiestaSaveSurveyRispostaModel answer) {
        final int domandLinkFiglio = getNextId(answer);
        if (domandLinkFiglio != INDEX_RECAP && !hasUserAnsweredQuestion(domandLinkFiglio)) {
            showPageById(domandLinkFiglio, true, true);
        } else {
            boolean success = goBackToRecap();
            if (success) {
                // Set directly here, after goBackToRecap has popped back to the recap page.
                buttonSubmit.setText(getString(R.string.close));
            }
        }
    }

    /**
     * Matches on the question link id in survey.UserAnswers, not on the answer id used by
     * userAnswers.
     */
    private boolean hasUserAnsweredQuestion(int domandLinkFiglio) {

        for (TWSurveyAgenteAnswerModel a : survey.UserAnswers) {
            if (a.IDSurveyDomandeLINK == domandLinkFiglio) {
                return true;
            }
        }
        return false;
    }

    private boolean isCurrentPageFromRecap() {
        final Fragment currentPage = getCurrentPage();
        return currentPage instanceof BaseSurveyQuestionFragment ? ((BaseSurveyQuestionFragment) currentPage).isFromRecap() : false;

    }

    /**
     * Replaces the survey's answers and rebuilds the userAnswers map from them; the update is
     * ignored until a survey has been loaded.
     */
    public void updateUserAnswers(List<TWSurveyAgenteAnswerModel> dati) {
        if (survey != null) {
            survey.UserAnswers = dati;
            refresh();
        }
    }

    private void refresh() {
        // Cleared first so that answers that are no longer in the list do not remain in the map.
        userAnswers.clear();
        if (survey != null && survey.UserAnswers != null && !survey.UserAnswers.isEmpty()) {
            for (TWSurveyAgenteAnswerModel a : survey.UserAnswers) {
                userAnswers.put(a.IDSurveyRisposte, a);
            }
        }
    }

    /**
     * Sets the page title. A non-empty timedNotification shows the notification button, binds the
     * bar views, registers this activity as a timer listener and lets a tap show the message; an
     * empty or null one hides the button.
     */
    public void setupToolbar(final String title, final String timedNotification) {
        if (toolbar != null) {
            final TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(title);
            if ((timedNotification != null) && (!timedNotification.isEmpty())) {
                notificationButton.setVisibility(View.VISIBLE);

                notificationView = (LinearLayout) findViewById(R.id.notification_bar);
                notificationLabel = (TextView) findViewById(R.id.notification_label);

                notificationTimer.addListener(this);
                if (notificationButton != null) {
                    notificationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            postTimedNotification(timedNotification);
                        }
                    });
                }
            } else {
                if (notificationButton.getVisibility() == View.VISIBLE) {
                    notificationButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer listener is removed here and registered again only by the next setupToolbar
        // call that has a notification.
        if (notificationTimer != null) {
            notificationTimer.removeListener(this);
        }
    }

    @Override
    public void actionTimerCompleted() {
        // The hide is posted to the main looper so that the view and its animation change on the
        // UI thread, whichever thread the timer calls back on.
        final android.os.Handler mainHandler = new Handler(getMainLooper());
        final Runnable post = new Runnable() {
            @Override
            public void run() {
                if (notificationButton.getVisibility() == View.VISIBLE )
                {
                    hideNotification();
                }
            }
        };
        mainHandler.post(post);
    }

    public void hideNotification() {
        // The close animation runs for 400 ms, and only when both bar views are bound and the bar
        // is visible.
        if ((notificationView != null) && (notificationLabel != null) && (notificationView.getVisibility() == View.VISIBLE)) {

              CloseAnimation anim = new CloseAnimation(notificationView, 400);
              notificationView.startAnimation(anim);
        }
    }

    public void postTimedNotification(final String message) {
        // Starts the timer and shows the message only while the notification button is on screen,
        // so actionTimerCompleted later hides it.
        if ((notificationButton != null) && notificationButton.isShown()) {
            notificationTimer.startTimer();

            if ((notificationView != null) && (notificationLabel != null)) {
                notificationView.setVisibility(View.VISIBLE);
                notificationLabel.setText(message);
            }
        }
    }

    public int getId() {
        return idSurveyAgente;
    }
}
