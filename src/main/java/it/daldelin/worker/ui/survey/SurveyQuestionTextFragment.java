/*
 * Shows one free-text survey question. newInstance stores the question and recap flag, and
 * onCreate copies them into the fields inherited from BaseSurveyQuestionFragment. onCreateView
 * shows the question text and optional media, then pre-fills the EditText with the Note of the
 * saved answer for the same question in the activity's survey.UserAnswers. getAnswer turns the
 * typed text into a QUESTION_TYPE_TEXT save request, or returns null when the field is empty.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.worker.R;

public class SurveyQuestionTextFragment extends BaseSurveyQuestionFragment {

    private EditText editView;


    public static SurveyQuestionTextFragment newInstance(TWSurveyAgenteQuestionModel domanda, boolean isRecap) {
        Bundle args = new Bundle();
        args.putSerializable("detail", domanda);
        args.putBoolean("is_recap", isRecap);

        SurveyQuestionTextFragment f = new SurveyQuestionTextFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("detail")) {
                this.question = (TWSurveyAgenteQuestionModel) args.getSerializable("detail");
                // The link id is copied only when a question was deserialised.
                if(question!=null) {
                    idSurveyDomandeLink = question.IDSurveyDomandeLINK;
                }
            }

            if(args.containsKey("is_recap")) {
                fromRecap = args.getBoolean("is_recap");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question_text, container, false);
        getActivity().findViewById(R.id.surveyActivity);
        ((TextView) view.findViewById(R.id.text_survey_question)).setText(question.Domanda);

        ImageView image = view.findViewById(R.id.multimedia);
        // Media is shown only for a positive id and is loaded by its encoded id.
        if(question.IdAgenteMultimedia > 0) {
            addMediaController(image,question.IdAgenteMultimediaEnc);
        }

        editView = view.findViewById(R.id.answerEdit);

        // Uses the Note of the first saved answer whose link id matches this question; the field
        // starts empty when none matches.
        String v="";
        for(TWSurveyAgenteAnswerModel t : getSurveyActivity().survey.UserAnswers) {
            if(t.IDSurveyDomandeLINK == question.IDSurveyDomandeLINK) {
                v = t.Note;
                break;
            }
        }
        editView.setText(v);

        return view;
    }

    /**
     * Puts the order number in the toolbar title along with the question's helper text.
     */
    protected void setupToolbar(int title) {
        getSurveyActivity().setupToolbar("Domanda " + title, question.HelperDomanda);

    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar(question.OrdineDomande);
    }


    @Override
    protected TWRichiestaSaveSurveyRispostaModel getAnswer() {
        TWRichiestaSaveSurveyRispostaModel toRet = new TWRichiestaSaveSurveyRispostaModel();

        // Only a zero-length text gives null; whitespace alone is still sent as the note.
        if(editView.getText().toString().isEmpty()) {
          toRet = null;
        } else {
            toRet.IDSurveyDomandeLINK = question.IDSurveyDomandeLINK;
            toRet.IdSurveyAgente = question.IDSurveyAgente;
            toRet.TipoDomanda = QUESTION_TYPE_TEXT;
            toRet.Note = editView.getText().toString();
        }
        return toRet;
    }
}
