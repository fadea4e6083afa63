/*
 * Base for survey question screens: the static factory picks a concrete subclass from the
 * question's type code and passes along the recap flag, and each subclass supplies its own answer.
 * Subclasses share the question, link id and recap flag held here, plus helpers that load media
 * into an image view and reach the host survey activity.
 */
package it.daldelin.worker.ui.survey;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.worker.ui.BaseFragment;

public abstract class BaseSurveyQuestionFragment extends BaseFragment {
    public static final String ARG_FROMRECAP = "is_recap";
    public static final int QUESTION_TYPE_MULTI_CHOICE = 1;
    public static final int QUESTION_TYPE_SINGLE_CHOICE = 2;
    public static final int QUESTION_TYPE_TEXT = 3;
    public static final int QUESTION_TYPE_HTML = 4;
    protected TWSurveyAgenteQuestionModel question;
    protected int idSurveyDomandeLink;
    protected boolean fromRecap = false;

    // Returns null for a missing question or an unsupported question type.
    public static BaseSurveyQuestionFragment newInstance(TWSurveyAgenteQuestionModel question, boolean fromRecap) {
        BaseSurveyQuestionFragment fragment = null;
        if (question != null) {
            // Type 1 yields a choice fragment with the multi-select flag true and type 2 with it
            // false, while type 4 (HTML) has no case, so it stays null.
            switch (question.IDSurveyDomandeTipo) {
                case QUESTION_TYPE_MULTI_CHOICE:
                    fragment = SurveyQuestionChoiceFragment.newInstance(question, true, fromRecap);
                    break;
                case QUESTION_TYPE_SINGLE_CHOICE:
                    fragment = SurveyQuestionChoiceFragment.newInstance(question, false, fromRecap);
                    break;
                case QUESTION_TYPE_TEXT:
                    fragment = SurveyQuestionTextFragment.newInstance(question, fromRecap);
                    break;
            }
        }
        return fragment;
    }

    /**
     * Each subclass turns its current input into the save request for this question.
     */
    protected abstract TWRichiestaSaveSurveyRispostaModel getAnswer();

    public int getIdSurveyDomandeLink() {
        return this.idSurveyDomandeLink;
    }

    public boolean isFromRecap() {
        return fromRecap;
    }

    protected void addMediaController(final ImageView video, final String idAgenteEnc) {
        final String imageUri = TrenkPlusClient.getAbsoluteUri("/Media/GetMedia?idAgenteMultimediaEnc=" + idAgenteEnc);
        ImageLoader.getInstance().displayImage(imageUri, video);
    }

    protected SurveyActivity getSurveyActivity() {
        // The cast fails if the host is not a SurveyActivity, and getActivity yields null while
        // detached.
        return (SurveyActivity) getActivity();
    }
}
