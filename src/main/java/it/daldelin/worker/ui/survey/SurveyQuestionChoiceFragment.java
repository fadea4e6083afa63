/*
 * Shows one survey question whose answers are chosen from a list, one answer or several according
 * to ARG_IS_MULTIPLE. newInstance packs the question, mode and recap flag into the arguments.
 * onCreate reads them into this fragment's fields and those it inherits (question, fromRecap,
 * idSurveyDomandeLink), and onCreateView builds the list, pre-checking answers already present in
 * the activity's userAnswers when shown from the recap. getAnswer reads the checked rows back into
 * a save request, using each row's IDSurveyDomandeLINKRisposte as its id.
 */
package it.daldelin.worker.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAnswerModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.worker.R;

import java.util.List;

public class SurveyQuestionChoiceFragment extends BaseSurveyQuestionFragment {

    private final String TAG = SurveyQuestionChoiceFragment.class.getSimpleName();
    public static final String ARG_IS_MULTIPLE = "is_multiple";

    /**
     * This fragment's own arguments, stored by onCreate and read by onCreateView.
     */
    private Bundle args;

    private ListView listView;
    private ListAdapter adapter;

    private boolean isMultiple = false;

    /**
     * domanda must not be null, because onCreate reads its link id directly; the "detail" and
     * "is_recap" keys are read back in onCreate.
     */
    public static SurveyQuestionChoiceFragment newInstance(TWSurveyAgenteQuestionModel domanda, boolean isMultiple, boolean isRecap) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MULTIPLE, isMultiple);
        args.putSerializable("detail", domanda);
        args.putBoolean("is_recap", isRecap);

        SurveyQuestionChoiceFragment f = new SurveyQuestionChoiceFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_IS_MULTIPLE)) {
                this.isMultiple = args.getBoolean(ARG_IS_MULTIPLE);
            }
            if (args.containsKey("is_recap")) {
                fromRecap = args.getBoolean("is_recap");
            }

            if (args.containsKey("detail")) {
                this.question = (TWSurveyAgenteQuestionModel) args.getSerializable("detail");
                idSurveyDomandeLink = question.IDSurveyDomandeLINK;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question_choice, container, false);

        ((TextView) view.findViewById(R.id.text_survey_question)).setText(question.Domanda);

        ImageView image = view.findViewById(R.id.multimediaC);
        // Media is shown only for a positive id and is loaded by its encoded id.
        if (question.IdAgenteMultimedia > 0) {
            addMediaController(image, question.IdAgenteMultimediaEnc);
        }

        listView = (ListView) view.findViewById(R.id.list);

        adapter = new ListAdapter(getContext(), question.ElencoRisposte);

        listView.setAdapter(adapter);
        // The choice mode must match the row layout that ListAdapter picks from the same flag.
        listView.setChoiceMode(isMultiple ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);

        // index follows list positions because the adapter shows ElencoRisposte in order; rows are
        // matched on IDSurveyRisposte against the keys of userAnswers.
        if (args.getBoolean("is_recap")) {
            int index = 0;
            for (TWSurveyAnswerModel t : question.ElencoRisposte) {
                if (getSurveyActivity().userAnswers.containsKey(t.IDSurveyRisposte)) {
                    listView.setItemChecked(index, true);
                }
                index++;
            }
        }


        listView.setItemsCanFocus(false);

        return view;
    }

    @Override
    protected TWRichiestaSaveSurveyRispostaModel getAnswer() {
        // With no checked-position array, getAnswer returns null.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

        TWRichiestaSaveSurveyRispostaModel answer = null;

        if (checkedPositions != null) {

            answer = new TWRichiestaSaveSurveyRispostaModel();
            // Sized to the checked entries only, which fill it in order. For example, states
            // {0:true, 2:false, 3:true} give [id0, id3].
            int[] idsArray = new int[listView.getCheckedItemCount()];

            if (isMultiple) {
                // In multiple mode at least one true entry is needed; otherwise the request
                // carries only the question and survey ids set below.
                if (controlMultiple(checkedPositions)) {
                    for (int i = 0, n = 0; i < checkedPositions.size(); i++) {
                        if (checkedPositions.valueAt(i)) {
                            // n counts the filled slots; getItemId gives the answer's link id, not
                            // its position.
                            idsArray[n++] = (int) adapter.getItemId(checkedPositions.keyAt(i));
                        }
                    }
                    answer.TipoDomanda = QUESTION_TYPE_MULTI_CHOICE;
                    answer.IDSurveyDomandeLINKRisposteList = idsArray;
                } else {
                    Log.w(TAG, "Non trovate le risposte nel'hashmap");
                }
            } else {
                // In single mode the first key is the chosen row; with none checked the request
                // gets no type or answer id.
                if (checkedPositions.size() > 0) {
                    answer.TipoDomanda = QUESTION_TYPE_SINGLE_CHOICE;
                    answer.IDSurveyDomandeLINKRisposte = (int) adapter.getItemId(checkedPositions.keyAt(0));
                }

            }

            answer.IDSurveyDomandeLINK = question.IDSurveyDomandeLINK;
            answer.IdSurveyAgente = question.IDSurveyAgente;
        }

        return answer;
    }

    /**
     * Returns true when any entry is true, since the array can also hold false entries for
     * unchecked rows.
     */
    private boolean controlMultiple(SparseBooleanArray list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.valueAt(i)) return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is built from the question's order number.
        setupToolbar(question.OrdineDomande);
    }

    protected void setupToolbar(int title) {
        getSurveyActivity().setupToolbar("Domanda " + title, question.HelperDomanda);
    }


    class ListAdapter extends ArrayAdapter<TWSurveyAnswerModel> {

        public ListAdapter(Context context, List<TWSurveyAnswerModel> objects) {
            super(context, isMultiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int layoutId = isMultiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;

            // Inflates a fresh row on each call, not reusing convertView, with the layout that
            // fits the choice mode.
            View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            TWSurveyAnswerModel answer = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(answer.Risposta);

            return view;
        }

        @Override
        public long getItemId(int position) {
            TWSurveyAnswerModel answer = getItem(position);
            // getAnswer sends this link id for each checked row.
            return answer.IDSurveyDomandeLINKRisposte;
        }
    }

}
