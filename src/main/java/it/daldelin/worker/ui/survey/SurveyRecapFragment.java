/*
 * Shows a recap of the worker's survey answers as a list, with one row per question. onCreate
 * flags the hosting SurveyActivity to reload, onResume then fetches the completion data through
 * SurveyViewModel, and onResponse groups the returned answers by question into ListItem rows that
 * fillView renders. The fetch runs only while needsReloadRecap is set on the activity, and a
 * successful response clears it; onPause cancels any pending callback. Tapping a row asks the
 * activity to show the page of that question.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyCompletamentoModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.survey.SurveyViewModel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyRecapFragment extends BaseListFragment<SurveyRecapFragment.ListItem, Fragment, BaseActivity> implements ViewModelCallbacks<TWRispostaSurveyCompletamentoModel> {

    private SurveyActivity sr;
    private CancellableModelCallback<TWRispostaSurveyCompletamentoModel> callback;
    private SurveyViewModel mViewModel;
    private boolean inLoading = false;

    public SurveyRecapFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new SurveyViewModel(getContext());
        sr = (SurveyActivity) getActivity();
        // Forces the first onResume to fetch; onResponse clears the flag only after a successful
        // load.
        sr.needsReloadRecap = true;
    }


    @Override
    public void onResume() {
        super.onResume();

        // startLoadData fetches only while this is true; onResponse resets it whether or not the
        // fragment is still visible.
        inLoading = true;
        hideListLoading();
        // Skips the request while the activity's flag is cleared, so resuming after a successful
        // load reuses the current list.
        if (sr.needsReloadRecap) {
            startLoadData();
        }
        sr.setupToolbar("Riepilogo risposte", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the callback of a pending fetch and drops it, so the next startLoadData creates
        // a new one.
        if (callback != null) {
            callback.cancel();
            callback = null;
        }
    }

    @Override
    protected void startLoadData() {
        SurveyActivity sr = (SurveyActivity) getActivity();
        if (inLoading) {
            sr.showLoading();
            // Kept in a field so onPause can cancel it.
            callback = CancellableModelCallback.create(this);
            mViewModel.fetchComplete(sr.getId(), callback);
        }
    }

    @Override
    public void onResponse(TWRispostaSurveyCompletamentoModel response) {
        // A response that arrives while the fragment is not visible is ignored, which leaves
        // needsReloadRecap set so the next onResume fetches again.
        if (isVisible()) {
            hideListLoading();
            sr.hideLoading();

            if (response.isOk()) {
                sr.needsReloadRecap = false;
                sr.updateUserAnswers(response.Dati);

                // Answers are grouped by question link id: the first answer for an id creates the
                // row and later ones are appended after a comma. Each answer contributes its Note
                // when that is non-empty, else its Risposta; e.g. for question 7 a Risposta "Sì"
                // followed by a Note "Turno serale" gives the subtitle "Sì, Turno serale".
                HashMap<Integer, ListItem> map = new HashMap<>();
                for (TWSurveyAgenteAnswerModel item : response.Dati) {
                    if (!map.containsKey(item.IDSurveyDomandeLINK)) {
                        List<ListItem> row = new ArrayList<>();
                        SurveyRecapFragment.ListItem it = new SurveyRecapFragment.ListItem();
                        it.id             = item.IDSurveyDomandeLINK;
                        it.title          = item.Domanda;
                        it.subtitle       = (item.Note != null && !item.Note.isEmpty()) ? item.Note : item.Risposta;

                        row.add(it);
                        map.put(item.IDSurveyDomandeLINK, it);
                    }
                    else {
                        ListItem it = map.get(item.IDSurveyDomandeLINK);
                        it.subtitle += ", " + (( item.Note != null && !item.Note.isEmpty() ) ? item.Note : item.Risposta);
                    }
                }
                // Rows follow the HashMap's iteration order, not the order of response.Dati.
                mItems = new ArrayList<>(map.values());
                mAdapter = new Adapter(getActivity(), mItems, this);
            }
            else {
                showAlert(response.descrizione);
            }
        }
        inLoading = false;
    }

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass captures the generic List<ListItem> type, which a plain
        // class literal cannot express.
        return new TypeToken<List<ListItem>>() {
        }.getType();
    }

    @Override
    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_survey;
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        return new SurveyViewHolder(itemView);
    }

    @Override
    protected void fillView(ListItem model, ViewHolder holder, int position) {
        SurveyViewHolder viewHolder = (SurveyViewHolder) holder;
        viewHolder.question.setText(model.title);
        viewHolder.answer.setText(model.subtitle);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes mItems, which backs the adapter, and the row's question link id selects
        // the page to open.
        sr.showPageById(mItems.get(position).id, true, true);
    }

    /**
     * One recap row: id holds the question link id, title the question text and subtitle the
     * joined answers.
     */
    public class ListItem implements Serializable {
        public int id;
        public String title;
        public String subtitle;
    }

    public class SurveyViewHolder extends ViewHolder {
        public final TextView question;
        public final TextView answer;

        public SurveyViewHolder(View v) {
            super();
            question = (TextView) v.findViewById(android.R.id.text1);
            answer = (TextView) v.findViewById(android.R.id.text2);
        }
    }
}
