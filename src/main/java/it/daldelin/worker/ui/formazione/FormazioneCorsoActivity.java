/*
 * Shows a training course as a pager of slides fetched from a view model, where forward movement
 * is gated by per-slide timers and embedded surveys unless the course is opened for review. On
 * creation the intent extras are checked. A tutor meeting that has not started yet first runs
 * CountDownActivity and is drawn only when that returns OK; every other case is drawn at once, and
 * the layout is built and the slides are requested. onResponse fills the adapter and the
 * id-to-index maps, and each selected page then goes through onPageSelected, which drives
 * check-in, timer, page counter and audio player. The adapter's progress counter limits how many
 * pages exist, and timers or completed slides raise it. The Next button on the last slide ends the
 * course, and a JavaScript bridge lets the web page jump to a slide by its split id.
 */
package it.daldelin.worker.ui.formazione;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneCorsoSlideModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSlideCheckModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneFinishModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseMeetingActivity;
import it.daldelin.worker.ui.recorder.Player;
import it.daldelin.worker.ui.survey.SurveyActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.Navigation;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.ui.util.views.CircleView;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.formazione.FormazioneViewModel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * The activity is its own listener for pager changes, view-model callback for the slide fetch,
 * callback target for slide taps and click handler for the Prev and Next buttons.
 */
public class FormazioneCorsoActivity extends BaseMeetingActivity implements ViewPager.OnPageChangeListener, ViewModelCallbacks<TWRispostaSurveyFormazioneCorsoModel>, SlideCorsoFormazioneFragment.CallbackSlideFragmnet, View.OnClickListener {

    /**
     * Local broadcast sent by handleEnd when a review or tutor course is closed, so registered
     * receivers can refresh.
     */
    public static final String ACTION_FORMAZIONE_REFRESH = "it.daldelin.worker.ui.formazione.refresh";

    private static final String DIRECTORY_MEDIA_CORSO = "/sdcard/tmp_corso_formazione/";
    private static final String BASE_URL_AUDIO = "https://media.example/api/v1/Media/GetMedia?idAgenteMultimediaEnc=";

    /**
     * Request code of CountDownActivity: RESULT_OK draws the course, any other result leaves the
     * activity.
     */
    private static final int REQUEST_CODE_TIMING = 404;
    private int NUMERO_SLIDE = 5;
    /**
     * Request code of the final evaluation survey, whose result codes are handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_VALUTAZIONE_FINALE = 202;
    /**
     * Value of IDTipoMultimediaAttachment that marks a slide with an mp3 audio attachment,
     * downloaded by DownloadTask and played by the player.
     */
    private static final int SLIDE_AUDIO = 11;

    public static final String ARG_IS_REVISIONE = "is_revisione";
    public static final String ARG_ID_SURVEY_AGENTE = "arg_idSurveyAAgente";
    public static final String ARG_ID_SURVEY_MULTIMEDIA_PRESENTAZIONE = "arg_idSurveyMultimediaPresentazione";
    public static final String ARG_MODEL_MEETING = "arg_model_meeting";


    private Toolbar toolbarCorsoFormazione;
    private FormazioneViewModel formazioneViewModel;
    /**
     * Slides from the server. It stays null until setPresentazione, and while it is null getCount
     * returns 0.
     */
    private List<TWSurveyFormazioneCorsoSlideModel> presentazione;
    private boolean isRevisione;
    private int idSurveyAgente;
    private int idSurveyMultimediaPresentazione;
    private SectionsPagerAdapter mPagerAdapter;
    private ViewPagerCorsoFormazione mPager;
    private View rootView;

    /**
     * Index of the slide selected before, whose fragment is released on the next selection.
     */
    private int previousPosition = Integer.MIN_VALUE;
    /**
     * Highest position reached while timers are on. Positions at or past it are gated again, and
     * earlier ones are free to browse.
     */
    private int lastPosition = -1;
    private Player player;
    private String url;
    private TextView textPageNumber;
    private Button buttonNext;
    private Button buttonPrev;
    private CountDownTimer tempoSlide;
    private CircleView progressSlide;
    private TWSurveyFormazioneModel formazione;
    private TWMeetingSettingModel meeting;

    /**
     * Both flags are recomputed in assertArguments from the review mode and the meeting type
     * before any page is shown.
     */
    private boolean isEnabledSlideCheckin = true;
    private boolean isEnabledSlideTimer = true;
    /**
     * Slide on screen, set in onPageSelected and read by onResume, the timer restart and the audio
     * download callback.
     */
    TWSurveyFormazioneCorsoSlideModel currentSlide;
    /**
     * Tracks whether the toolbar is slid out of view by clickOnSlide.
     */
    private boolean isFullScreen;

    /**
     * Public slide id to list index, used to find the starting slide. Duplicate ids keep the last
     * index.
     */
    HashMap<Integer, Integer> mappaSlideIdIndex;
    /**
     * Split id to list index, used by the JavaScript goToSlide call.
     */
    HashMap<Integer, Integer> mappaSlideIdSplitIndex;

    /**
     * Bridge object handed to the base class for its web content; its methods are listed in
     * FormazioneJViewModel.
     */
    @Override
    protected JViewModel getJsBridgeObject() {
        return new FormazioneJViewModel();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corso_formazione);
        rootView = findViewById(R.id.root_corso_formazione);
        assertArguments();
    }

    @Override
    protected int getCustomHomeIconId() {
        return R.drawable.ic_clear_white_24dp;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isRevisione) {
            player.pause();
            if (tempoSlide != null) {
                tempoSlide.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRevisione) {
            player.restart();
            if (currentSlide != null) {
                setTempoSlide(currentSlide.SecondiVisualizzazione);
            }
        }

    }


    /**
     * Reads the course and meeting models and the review flag from the intent, rejects missing
     * models, derives the check-in and timer flags, then either starts the countdown or draws the
     * course.
     */
    private boolean assertArguments() {
        formazione = (TWSurveyFormazioneModel) getIntent().getSerializableExtra("detail");
        meeting = (TWMeetingSettingModel) getIntent().getSerializableExtra(ARG_MODEL_MEETING);
        isRevisione = getIntent().getBooleanExtra(ARG_IS_REVISIONE, false);
        if (formazione == null) {
            handleArgumentsError("Modello formazione null");
            return false;
        }

        // A tutor meeting needs the meeting model because its start time drives needsCountdown.
        if ((formazione.IdAgenteMeetingTipo == FormazioneDetailFragment.TIPO_MEETING_TUTOR && meeting == null)) {
            handleArgumentsError("Tipo meeting 3 e modello meeting null");
            finish();
            return false;
        }

        // Check-in is sent only in a live course that is not a tutor meeting. Timers, and with
        // them slide gating, are off in review.
        isEnabledSlideCheckin = !isRevisione && formazione.IdAgenteMeetingTipo != FormazioneDetailFragment.TIPO_MEETING_TUTOR;
        isEnabledSlideTimer = !isRevisione;

        // While CountDownActivity runs, the clock layout fills the screen. The duration extra
        // carries the meeting start as epoch milliseconds.
        if (needsCountdown()) {
            setContentView(R.layout.layout_clock_manager);
            final Intent intent = new Intent(this, CountDownActivity.class);
            intent.putExtra("duration", this.meeting.DataInizio.getTime());
            intent.putExtra("isTutor", formazione.IdAgenteMeetingTipo != FormazioneDetailFragment.TIPO_MEETING_TUTOR);
            startActivityForResult(intent, REQUEST_CODE_TIMING);
            return false;
        }

        onDraw();
        return true;
    }

    /**
     * The layout must be built before the data load, because onResponse uses mPager and
     * mPagerAdapter.
     */
    private void onDraw() {
        setupLayout();
        startLoadData();
        setToolbar(R.id.toolbar_corso_formazione, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.release();
    }

    /**
     * True for a live tutor meeting whose start lies after the server time kept by DataManager, so
     * the device clock is not used.
     */
    private boolean needsCountdown() {
        return !isRevisione && meeting != null
                && isTutor()
                && meeting.DataInizio.getTime() > DataManager.get(this).getServerTime().getTime();

    }

    /**
     * Shows a generic alert to the user and reports the given detail together with the intent
     * trace.
     */
    private void handleArgumentsError(final String info) {
        showAlert("Impossibile caricare il corso");

        final StringBuilder sb = new StringBuilder(info);
        sb.append(getIntentTrace());
        reportError(sb.toString());
    }

    /**
     * Sets the course layout again, wires the pager and its transformer, hides the audio player
     * until an audio slide is shown, and connects the buttons. The web view is enabled only for
     * tutor meetings.
     */
    private void setupLayout() {
        setContentView(R.layout.activity_corso_formazione);
        mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        toolbarCorsoFormazione = (Toolbar) findViewById(R.id.toolbar_corso_formazione);
        mPager = (ViewPagerCorsoFormazione) findViewById(R.id.pager_formazione);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        mPager.addOnPageChangeListener(this);
        player = (Player) findViewById(R.id.player_audio_slide_formazione);
        if (player != null) {
            player.hideSendAudio();
            player.hide();
            player.setBackgroundResource(R.drawable.border_player_corso_formazione);
        }
        textPageNumber = ((TextView) findViewById(R.id.text_page_number));
        progressSlide = (CircleView) findViewById(R.id.progress_slide);

        buttonNext = ((Button) findViewById(R.id.button_next));
        buttonPrev = ((Button) findViewById(R.id.button_prev));
        if (buttonNext != null) {
            buttonNext.setOnClickListener(this);
        }
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(this);
        }
        if (isTutor())
            enableWebView();
        else
            disableWebView();
    }

    /**
     * Builds the slide request from the course model; the answer comes back in onResponse because
     * this activity is the callback.
     */
    private void startLoadData() {
        showLoading();
        formazioneViewModel = new FormazioneViewModel(this);
        TWRichiestaSurveyFormazioneCorsoModel richiestaSurveyFormazioneCorsoModel = new TWRichiestaSurveyFormazioneCorsoModel();
        richiestaSurveyFormazioneCorsoModel.IdAgenteMultimediaPresentazione = formazione.IdAgenteMultimediaPresentazione;
        richiestaSurveyFormazioneCorsoModel.IdSurveyAgente = formazione.IDSurveyAgente;
        richiestaSurveyFormazioneCorsoModel.IdAgenteMeeting = formazione.IdAgenteMeeting;
        formazioneViewModel.fetchSlideCorsoFormazione(richiestaSurveyFormazioneCorsoModel, this);
    }

    @Override
    public void onClick(final View v) {
        // Next moves one page only inside getCount, which under timers equals the unlocked slides.
        // On the last available page it calls handleEnd. Prev stops at the first page.
        switch (v.getId()) {
            case R.id.button_next:
                if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1)
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                else
                    handleEnd();
                break;
            case R.id.button_prev:
                if (mPager.getCurrentItem() > 0)
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageSelected(final int position) {
        int currentId = mPager.getCurrentItem();
        int previousId = currentId > 0 ? currentId - 1 : -1;
        int nextId = currentId < mPagerAdapter.getCount() ? currentId + 1 : -1;
        final BaseSlideFormazioneFragment page = (BaseSlideFormazioneFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_formazione + ":" + currentId);

        if (page != null) {
            page.onBecomeVisible();
        }

        BaseSlideFormazioneFragment pagePrev = (BaseSlideFormazioneFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_formazione + ":" + previousId);

        if (pagePrev != null) {
            pagePrev.onBecomeHidden();
        }

        BaseSlideFormazioneFragment pageNext = (BaseSlideFormazioneFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_formazione + ":" + nextId);

        if (pageNext != null) {
            pageNext.onBecomeHidden();
        }

        // MIN_VALUE marks that no slide has been selected yet, so the first selection releases
        // nothing. The live fragment of that page is looked up as above.
        if (previousPosition > Integer.MIN_VALUE) {
            final Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_formazione + ":" + previousPosition);
            if (fragment instanceof SlideCorsoFormazioneFragment) {
                SlideCorsoFormazioneFragment slideFragment = (SlideCorsoFormazioneFragment) fragment;
                slideFragment.onRelease();
            }
        }

        // The counter is one-based, so position 2 of 5 slides shows "3 / 5". Prev is hidden on the
        // first slide.
        currentSlide = presentazione.get(position);
        previousPosition = position;
        Log.d("VIDEO_FORM", String.format("[Slide %d] position ---> %d", currentSlide.IDAgenteMultimediaPresentazioneSLIDEPubblica, position));
        if (isEnabledSlideCheckin) {
            checkInSlide(currentSlide);
        }
        textPageNumber.setText(String.format(Locale.ITALIAN, "%d / %d", position + 1, presentazione.size()));
        buttonPrev.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        gestioneAvanzamentoSlide(position, currentSlide);

        // An audio slide plays the mp3 from the files directory, at the same path that
        // DownloadTask writes. If the file is not there yet, onPostExecute loads it when the
        // download ends. Other slides release the player.
        if (currentSlide.IdAgenteMultimediaAttachmentEnc != null && currentSlide.IDTipoMultimediaAttachment == SLIDE_AUDIO) {
            if (!player.isHide()) {
                player.hide();
            }
            player.reload(getFilesDir() + currentSlide.IdAgenteMultimediaAttachmentEnc + ".mp3");
        } else {
            player.release();
            if (!player.isHide()) {
                player.hide();
            }
        }

    }

    /**
     * True only when a course model exists and its meeting type is the tutor type.
     */
    private boolean isTutor() {
        return formazione != null && formazione.IdAgenteMeetingTipo == FormazioneDetailFragment.TIPO_MEETING_TUTOR;
    }

    private boolean isAutoapprendimento() {
        return formazione != null && formazione.IdAgenteMeetingTipo == 10;
    }

    /**
     * Sends a check-in for the slide, copying only positive ids into the request; a null slide
     * sends nothing.
     */
    public void checkInSlide(TWSurveyFormazioneCorsoSlideModel slide) {

        TWRichiestaSlideCheckModel model = new TWRichiestaSlideCheckModel();
        if (slide != null) {
            if (slide.IDAgenteMultimediaPresentazioneSLIDEPubblica > 0)
                model.IdAgenteMultimediaPresentazioneSlidePubblica = slide.IDAgenteMultimediaPresentazioneSLIDEPubblica;

            if (slide.IdAgenteMeeting > 0)
                model.IdAgenteMeeting = slide.IdAgenteMeeting;
            formazioneViewModel.surveyFormazioneSlideCheckIn(model);

        }

    }

    /**
     * Runs the gating again for the slide on screen, using the pager's current index.
     */
    void gestioneAvanzamentoCurrentSlide() {
        gestioneAvanzamentoSlide(mPager.getCurrentItem(), currentSlide);
    }

    /**
     * Worked example: lastPosition starts at -1, so position 0 is gated. An uncompleted survey
     * slide disables Next, a timed slide starts its timer, and any other slide unlocks the next
     * one at once. Going back below lastPosition cancels the timer and enables Next. With timers
     * off, Next is simply enabled.
     */
    private void gestioneAvanzamentoSlide(int position, TWSurveyFormazioneCorsoSlideModel slide) {
        buttonPrev.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (isEnabledSlideTimer) {
            if (position >= lastPosition) {
                if (slide.idSurveyAgente > 0 && !slide.IsSurveyCompletata) {
                    hideNextButton();
                } else {

                    if (slide.SecondiVisualizzazione > 0) {
                        setTempoSlide(slide.SecondiVisualizzazione);
                    } else
                        mPagerAdapter.abilitaSlideSuccessiva();
                }
                // Moves forward only; going back leaves it unchanged, so returning to a slide
                // already passed is not gated.
                lastPosition = position;

            } else {
                if (tempoSlide != null)
                    tempoSlide.cancel();

                showNextButton();
            }
        } else {
            showNextButton();
        }
    }

    @Override
    public void onResponse(final TWRispostaSurveyFormazioneCorsoModel response) {
        if (isFinishing())
            return;

        hideLoading();

        if (response == null || !response.isOk()) {
            showAlert(response != null ? response.descrizione : "Errore nell'apertuta del corso");
            return;
        }
        if (response.Dati.Slides == null || response.Dati.Slides.isEmpty()) {
            showAlert("Nessuna slide");
            return;
        }
        setPresentazione(response.Dati.Slides, response.Dati.IdSlidePartenza);
    }

    /**
     * Attaches the adapter, stores the slides and builds both id maps. It then picks the start
     * slide: an unknown id or one not above zero starts at index 0. Example: ids 7, 9, 12 with
     * start id 9 give index 1, progress 2, and the pager moves to page 1.
     */
    private void setPresentazione(List<TWSurveyFormazioneCorsoSlideModel> presentazione, int idSlidePartenza) {

        mPager.setAdapter(mPagerAdapter);
        this.presentazione = new ArrayList<>();
        // An empty list keeps the new empty ArrayList, although onResponse already rejects empty
        // lists.
        if (presentazione.size() > 0)
            this.presentazione = presentazione;

        mappaSlideIdIndex = new HashMap<>();
        mappaSlideIdSplitIndex = new HashMap<>();
        for (int i = 0; i < this.presentazione.size(); i++) {
            mappaSlideIdIndex.put(this.presentazione.get(i).IDAgenteMultimediaPresentazioneSLIDEPubblica, i);
            mappaSlideIdSplitIndex.put(this.presentazione.get(i).IdAgenteMultimediaSplit, i);
        }
        int indexSlide = 0;
        if (!mappaSlideIdIndex.containsKey(idSlidePartenza)) {
            Log.d("BASE_ACTIVITY", "Non è presente la slide");
            idSlidePartenza = 0;
        }
        if (idSlidePartenza > 0) {
            indexSlide = mappaSlideIdIndex.get(idSlidePartenza);
            mPagerAdapter.setProgressSlide(indexSlide);
            mPager.setCurrentItem(indexSlide);
        }

        // Moving the pager fires onPageSelected. Called directly only when the pager stays on
        // index 0, so the starting slide gets its check-in, timer and player setup once.
        if (indexSlide == 0)
            onPageSelected(indexSlide);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Jumps to a list index and sets progress to index + 1, so under timers a jump back also
     * lowers the number of available pages.
     */
    void goToIndex(int index) {
        // Moving the pager, here or by the adapter's change, fires onPageSelected; a slide already
        // shown gets it directly.
        boolean giaMostrata = mPager.getCurrentItem() == index;
        mPagerAdapter.setProgressSlide(index);
        mPager.setCurrentItem(index);
        if (giaMostrata)
            onPageSelected(index);
    }

    @Override
    public void clickOnSlide() {
        if (!isFullScreen) {
            toolbarCorsoFormazione.animate().setDuration(100).translationY(-toolbarCorsoFormazione.getHeight());
            isFullScreen = true;

        } else {
            toolbarCorsoFormazione.animate().setDuration(200).translationY(0);
            isFullScreen = false;
        }
    }

    /**
     * Downloads a slide's audio, named by its encoded attachment id, into the files directory as
     * an mp3, holding a partial wake lock meanwhile. The result is the file path, null on error or
     * cancel, or a text describing an HTTP error.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(BASE_URL_AUDIO + sUrl[0]);
                connection = (HttpsURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // This path string has to match the one built in onPageSelected and onPostExecute
                // exactly, because those code paths compare or load it as text.
                String fullPathFile = getFilesDir() + sUrl[0] + ".mp3";
                output = new FileOutputStream(fullPathFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                return fullPathFile;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake during the download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a path equal to the current audio slide's path reloads the player; an error
            // text or null never matches.
            mWakeLock.release();
            // The audio slide on screen plays its file once it is written.
            if (currentSlide != null && currentSlide.IDTipoMultimediaAttachment == SLIDE_AUDIO
                    && (getFilesDir() + currentSlide.IdAgenteMultimediaAttachmentEnc + ".mp3").equals(result))
                player.reload(result);
        }
    }

    /**
     * Serves one fragment per slide, but under timers only as many pages as progress allows.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Number of unlocked pages. Starting at 1 means only the first slide exists before
         * anything is unlocked.
         */
        private int progress = 1;
        HashMap<Integer, String> mappaAudioSlide = new HashMap<>();


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position < progress || isRevisione) {
                TWSurveyFormazioneCorsoSlideModel slide = presentazione.get(position);
                // gestione slide
                if (slide.idSurveyAgente > 0) {
                    return SlideCorsoFormazioneSurvey.newInstance(slide);
                } else {
                    Fragment fragment = SlideCorsoFormazioneFragment.newInstance(slide);
                    // gestione audio in background
                    DownloadTask downloadAudio = new DownloadTask(FormazioneCorsoActivity.this);
                    if (slide.IDTipoMultimediaAttachment == SLIDE_AUDIO) {
                        downloadAudio.execute(String.valueOf(slide.IdAgenteMultimediaAttachmentEnc));
                    }
                    return fragment;
                }
            }
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        /**
         * Turns an index into a page count, so index 3 gives progress 4, and refreshes the pager.
         */
        public void setProgressSlide(int progress) {
            this.progress = progress + 1;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return isEnabledSlideTimer ? presentazione != null ? progress : 0 : presentazione != null ? presentazione.size() : 0;
        }

        /**
         * Capped at the slide count. Next is enabled even when the cap is reached, so the last
         * slide shows "Fine".
         */
        public void abilitaSlideSuccessiva() {
            if (progress < presentazione.size())
                progress++;
            notifyDataSetChanged();
            showNextButton();
        }
    }

    /**
     * A review or tutor course goes back and broadcasts a refresh. Otherwise the final survey
     * opens if one is set, and without one the course is closed on the server.
     */
    private void handleEnd() {
        if (isRevisione || isTutor()) {
            onBackPressed();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_FORMAZIONE_REFRESH));
        } else {
            // se è stato impostato il test di valutazione finale lo apro
            if (formazione.IdSurveyAgenteValutazione > 0) {
                Intent intentValutazione = SurveyActivity.newIntent(this, formazione.IdSurveyAgenteValutazione);
                startActivityForResult(intentValutazione, REQUEST_CODE_VALUTAZIONE_FINALE);
            } else
                finishCorso();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALUTAZIONE_FINALE) {
            switch (resultCode) {
                // completato test con successo
                case RESULT_OK:
                    final int idWfStarterAttestato = data.getIntExtra("idWfStarterAttestato", -1);
                    final String idWfStarterAttestatoEnc = data.getStringExtra("idWfStarterAttestatoEnc");
                    formazione.SurveyCompletata = true;
                    formazione.IdFirmaDigitaleWFStarterAttestato = idWfStarterAttestato;
                    formazione.IdFirmaDigitaleWFStarterAttestatoEnc = idWfStarterAttestatoEnc;
                    if (idWfStarterAttestato > 0) {
                        showAttestato(idWfStarterAttestatoEnc);
                    } else
                        onBackPressed();
                    // test non completato
                    break;
                case RESULT_CANCELED:
                    showAlertTestValutazione();
                    break;
                case RESULT_FAILED:
                    formazione.IdSurveyAgenteValutazione = data.getIntExtra("idSurveyAgente", -1);
                    showAlertTestValutazione();
                    break;
            }
        }

        // Countdown over: the course is drawn now, as it is in onCreate when no countdown is
        // needed.
        if (requestCode == REQUEST_CODE_TIMING) {
            if (resultCode == RESULT_OK) {
                onDraw();
                // The new layout's WebView, set up as on a start without countdown.
                onPostCreate(null);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Choosing "Vai al test" runs handleEnd again, which reopens the survey with the current
     * IdSurveyAgenteValutazione; "Non ora" only closes the alert.
     */
    private void showAlertTestValutazione() {
        String text = "Per completare il corso devi superare il test finale.";
        showAlert(text, "Non ora", null, "Vai al test",
                new Function<DialogInterface,
                        Void>() {
                    @Override
                    public Void apply(DialogInterface input) {
                        handleEnd();
                        return null;
                    }
                });
    }

    /**
     * Opens the document screen for the signed certificate starter, titled "Attestato".
     */
    private void showAttestato(String idWfStarterAttestatoEnc) {
        NavigationManager.get().navigate(Navigation.toDocumentoActivityWithStarter(this, idWfStarterAttestatoEnc, "Attestato"));
    }

    /**
     * Reports completion against the last slide of the list. A positive certificate id opens it,
     * another OK reply goes back, and a failed reply shows its description.
     */
    private void finishCorso() {
        TWRichiestaSlideCheckModel model = new TWRichiestaSlideCheckModel();
        model.IdAgenteMeeting = formazione.IdAgenteMeeting;
        model.IdAgenteMultimediaPresentazioneSlidePubblica = presentazione.get(presentazione.size() - 1).IDAgenteMultimediaPresentazioneSLIDEPubblica;


        formazioneViewModel.finishCorso(model, new ViewModelCallbacks<TWRispostaSurveyFormazioneFinishModel>() {


            @Override
            public void onResponse(TWRispostaSurveyFormazioneFinishModel response) {
                if (response.isOk()) {
                    if (response.Dati.IdWFStarterAttestato > 0) {
                        showAttestato(response.Dati.IdWFStarterAttestatoEnc);
                    } else
                        onBackPressed();
                } else {
                    showAlert(response.descrizione);
                }
            }
        });


    }

    @Override
    protected String getRelativeUrl() {
        return "/MM/Meeting/MobileMeetingFormazione/" + formazione.IdAgenteMeetingEnc;
    }

    /**
     * Methods marked JavascriptInterface can be called by the page script loaded in the web view.
     */
    class FormazioneJViewModel extends JViewModel {

        FormazioneJViewModel() {
        }

        @JavascriptInterface
        public void goToSlide(final int idSlide) {
            if (mPager != null) {
                // JavascriptInterface methods run on the WebView bridge thread, not the UI thread,
                // so the map, written on the UI thread, is read there with the pager change. Split
                // ids that are not in the map, or come before the slides, are ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer index = mappaSlideIdSplitIndex != null ? mappaSlideIdSplitIndex.get(idSlide) : null;
                        if (index != null) {
                            goToIndex(index);
                        }
                        Log.d("BASE_ACTIVITY", "Slide: " + idSlide + ", Index: " + index);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openSlide(final Object msg) {
            Log.d("BASE_ACTIVITY", "Slide: " + msg.toString());

        }
    }

    /**
     * Worked example: 5 seconds gives a 7000 ms timer with two seconds added, and the circle
     * animates over the same 7000 ms. When it ends, the next slide is unlocked and Next enabled.
     * Each call keeps the newest timer in tempoSlide, and a time of zero or less enables Next at
     * once.
     */
    private void setTempoSlide(final int time) {
        if (time > 0) {
            hideNextButton();

            final int totalMillis = (time + 2) * 1000;
            progressSlide.setVisibility(View.VISIBLE);
            progressSlide.animate(totalMillis);
            tempoSlide = new CountDownTimer(totalMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("time:", millisUntilFinished + "");
                }

                @Override
                public void onFinish() {
                    mPagerAdapter.abilitaSlideSuccessiva();
                    showNextButton();
                }
            };
            tempoSlide.start();
        } else showNextButton();
    }

    /**
     * Next stays visible but is disabled and dimmed to 30 percent while a slide is gated.
     */
    private void hideNextButton() {
        buttonNext.setEnabled(false);
        buttonNext.setAlpha(0.3f);
    }

    /**
     * Hides the progress circle. On the last slide of the whole list, not only of the unlocked
     * pages, Next reads "Fine" without an arrow; otherwise it reads "Avanti" with the arrow.
     * Example: with 5 slides, current item 4 is last.
     */
    void showNextButton() {
        progressSlide.setVisibility(View.GONE);
        final boolean isLast = mPager.getCurrentItem() >= presentazione.size() - 1;


        if (isLast) {
            buttonNext.setText("Fine");
            buttonNext.setCompoundDrawables(null, null, null, null);
        } else {
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setText("Avanti");
            final Drawable arrow = ContextCompat.getDrawable(this, R.drawable.arrow_next);
            buttonNext.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        }
        buttonNext.setEnabled(true);
        buttonNext.setAlpha(1.0f);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                ActivityCompat.finishAfterTransition(this);
                isHandled = true;
                break;
        }
        if (!isHandled)
            isHandled = super.onOptionsItemSelected(item);
        return isHandled;
    }


}
