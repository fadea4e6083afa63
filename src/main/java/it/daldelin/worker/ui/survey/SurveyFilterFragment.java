/*
 * Lets the user pick survey filters, meaning any of three types and one of three completion
 * states, and returns them to the launching activity as an intent result. Type choices live in the
 * static filterType map (1-based index to label). The selector dialog edits that map directly and
 * then calls onResumeSearch to refresh the labels. The state choice comes back through
 * onItemSelected as a list index. Each button opens its dialog through a TypesSurveySelector,
 * which fills its items once and shows a SurveyFilterSelectorFragment under its tag.
 */
package it.daldelin.worker.ui.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SurveyFilterFragment extends BaseFragment
        implements View.OnClickListener, SurveyFilterSelectorFragment.Delegate {

    private TypesSurveySelector typesSurveySelector;

    private TypesSurveySelector stateSurveySelector;
    /**
     * Type labels in display order; position p corresponds to filterType key p + 1.
     */
    private static ArrayList<String> filterT;

    /**
     * State labels; a state index from the intent or from the selector is a position in this list.
     */
    private static ArrayList<String> filterS;

    /**
     * Selected types keyed by 1-based position in filterT. Being static, it outlives each fragment
     * instance and is read and written directly by SurveyFilterSelectorFragment.
     */
    public static HashMap<Integer, String> filterType = new HashMap<>();

    private String filterStateString;

    protected static final String ARG_TYPE_STRING = "type_string";

    protected static final String ARG_STATE_STRING = "state_string";

    /**
     * Selected state as a position in filterS; resetSearch sets it to 0, the first entry.
     */
    private int filterState;

    /**
     * These serve as dialog tags, and the state tag is also the intent extra key for the state
     * index.
     */
    protected static final String ARG_SURVEY_TIPO = "Tag_Tipo_Survey";
    protected static final String ARG_SURVEY_STATE = "Tag_State_Survey";

    private Button submit;

    private Button reset;

    private Button selectType;

    private Button selectState;

    private Toolbar toolbar;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both label lists must exist before checkPreviousSearch runs in onViewCreated and before
        // any selector is populated.
        insertFilterState();

        insertFilterType();

        // The type selector passes true, giving the multi-choice dialog; the state selector passes
        // false, giving single selection.
        this.typesSurveySelector = new TypesSurveySelector(this, SurveyFilterFragment.ARG_SURVEY_TIPO, "Tipologia", true);

        this.stateSurveySelector = new TypesSurveySelector(this, SurveyFilterFragment.ARG_SURVEY_STATE, "Stato", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkPreviousSearch();

        // These run after the restore, so both buttons end up in black text even when a label was
        // set in the accent colour.
        this.selectState.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
        this.selectType.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
    }

    private void setLabelButtonSearch(Button b, String text) {
        b.setText(text);
        b.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorAccent));
    }

    private String getButtonSearch(Button b) {
        return b.getText().toString();
    }

    /**
     * Restores button labels from the shared filterType map, and the state with its label from the
     * state index in the launching intent.
     */
    private void checkPreviousSearch() {

        if (null != filterType) {

            Set<Integer> k = filterType.keySet();

            // With fewer than three keys the chosen labels are joined with " , " in the map's
            // iteration order, e.g. keys 1 and 3 give "Quiz Test" and "Killer Question". An empty
            // map gives an empty label, and all three keys show the all-types string.
            if (k.size() < 3) {

                String label = "";
                Iterator<Integer> iter = k.iterator();

                while (iter.hasNext()) {
                    // Keys are 1-based, hence the minus one.
                    label += filterT.get(iter.next() - 1);
                    if (iter.hasNext()) {
                        label += " , ";
                    }
                }

                this.setLabelButtonSearch(selectType, label);

            } else {
                this.setLabelButtonSearch(selectType, this.getString(R.string.survey_search_button_alltipo));
            }
        }

        // A value of -1 means no earlier state was passed; otherwise it indexes filterS, e.g. 2
        // selects "Non completate".
        int previousSearchedSTATE = this.getActivity().getIntent().getIntExtra(SurveyFilterFragment.ARG_SURVEY_STATE, -1);

        if (previousSearchedSTATE > -1) {

            String label = filterS.get(previousSearchedSTATE);
            this.filterState = previousSearchedSTATE;

            this.setLabelButtonSearch(this.selectState, label);
        }
    }

    public void insertFilterType() {

        this.filterT = new ArrayList<>();
        filterT.add("Quiz Test");
        filterT.add("Tratti Personali");
        filterT.add("Killer Question");

        // All three types are seeded only when the map is empty, so an existing selection is kept;
        // after a reset has cleared it, the next onCreate selects every type again.
        if (filterType.size() == 0) {
            int index = 1;
            for (String q : filterT) {
                filterType.put(index, q);
                index++;
            }
        }
    }

    public void insertFilterState() {
        this.filterS = new ArrayList<>();
        filterS.add("Entrambe");
        filterS.add("Completate");
        filterS.add("Non completate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_survey_search, container, false);

        setupToolbar(v);

        this.selectType = (Button) v.findViewById(R.id.survey_search_label_type);

        this.selectType.setOnClickListener(this);

        this.selectState = (Button) v.findViewById(R.id.survey_search_label_stato);

        this.selectState.setOnClickListener(this);

        this.submit = (Button) v.findViewById(R.id.survey_submit);
        this.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyFilterFragment.this.returnResult();
            }
        });

        this.reset = (Button) v.findViewById(R.id.reset_search);
        this.reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyFilterFragment.this.resetSearch();
            }
        });

        return v;
    }

    /**
     * Clears the shared type map, sets the state back to index 0, and returns both buttons to
     * their default labels and black text.
     */
    private void resetSearch() {
        this.filterStateString = "";
        this.filterState = 0;
        this.filterType.clear();


        this.resetFilterButton(this.selectType, this.getString(R.string.survey_search_button_alltipo));
        this.resetFilterButton(this.selectState, this.getString(R.string.survey_search_button_stato));
    }

    private void returnResult() {
        Intent result = new Intent();

        // With a non-empty type map or a state index of 0 or more, the result carries the map, the
        // state index and the state button's current text; otherwise the intent has no extras.
        // RESULT_OK is set either way.
        if (filterType.size() > 0 || filterState > -1){
            result.putExtra(ARG_TYPE_STRING, filterType);
            result.putExtra(ARG_SURVEY_STATE, filterState);
            this.filterStateString = this.getButtonSearch(this.selectState);
            result.putExtra(ARG_STATE_STRING, this.filterStateString);
        }

        this.getActivity().setResult(Activity.RESULT_OK, result);
        this.close();
    }

    private void resetFilterButton(Button b, String label) {
        b.setText(label);
        b.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
    }

    private void setupToolbar(View v) {
        this.toolbar = (Toolbar) v.findViewById(R.id.survey_search_toolbar);
        this.toolbar.setTitle("Filtra");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyFilterFragment.this.close();
            }
        });
    }

    /**
     * Finishes the host activity with the same slide-out-right animation the activity itself uses.
     */
    private void close(){
        this.getActivity().finish();
        this.getActivity().overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    /**
     * Each click populates its selector, which copies items only the first time, and shows a fresh
     * dialog.
     */
    public void onClick(View v) {

        if (v == this.selectType) {
            this.typesSurveySelector.popolate(filterT);
        } else {
            if (v == this.selectState) {
                stateSurveySelector.popolate(filterS);
            }
        }
    }

    @Override
    public void onItemSelected(DialogFragment source, int position, String label) {
        // Only the single-choice state dialog reports item clicks. The stored state is the
        // selector's id for the position, which for this list equals the clicked position.
        if (source.getTag().equals(SurveyFilterFragment.ARG_SURVEY_STATE)) {
            this.setLabelButtonSearch(this.selectState, label);
            this.filterState = this.stateSurveySelector.getId(position);
            this.filterStateString = label;
            source.dismiss();
        }
    }

    @Override
    public void onResumeSearch(DialogFragment source) {

        // The type dialog has already written filterType before calling this, so rerunning the
        // restore refreshes the type label.
        if (source.getTag().equals(SurveyFilterFragment.ARG_SURVEY_TIPO)) {
            this.checkPreviousSearch();
            source.dismiss();
        }
    }

    /**
     * Builds and shows a selector dialog over items of type T whose ids have type K. The owning
     * fragment is held through a WeakReference, so showSelector does nothing once it is gone or
     * detached.
     */
    private static abstract class ParamSelector<T, K> {

        final String tag;
        final String title;
        List<T> items = new ArrayList<T>();
        final WeakReference<SurveyFilterFragment> delegateFragment;

        final boolean typeLayout;

        public ParamSelector(SurveyFilterFragment delegateFragment, String tag, String title, boolean layout) {
            this.delegateFragment = new WeakReference<>(delegateFragment);
            this.tag = tag;
            this.title = title;
            this.typeLayout = layout;
        }

        protected abstract String asString(T item);

        protected abstract K getId(T item);


        void showSelector() {

            if (delegateFragment.get() == null || delegateFragment.get().isDetached()) {
                return;
            }

            FragmentManager fm = delegateFragment.get().getChildFragmentManager();

            // A dialog still registered under the same tag is removed first, so an old one is not
            // left beneath the new one.
            Fragment stale = fm.findFragmentByTag(tag);

            if (stale != null) {
                fm.beginTransaction().remove(stale).commit();
            }

            ArrayList<String> labelList = getItemLabelList();

            SurveyFilterSelectorFragment f;

            // typeLayout picks a row layout with check marks and is also passed on as the dialog's
            // multiple-choice flag.
            if (this.typeLayout) {
                f = SurveyFilterSelectorFragment.newInstance(title,
                        android.R.layout.simple_list_item_multiple_choice,
                        R.id.title,
                        labelList,
                        this.typeLayout);
            } else {
                f = SurveyFilterSelectorFragment.newInstance(title,
                        R.layout.query_param_item,
                        R.id.title,
                        labelList,
                        this.typeLayout);
            }

            f.show(fm, tag);
        }

        /**
         * Maps a list position to the id of the item at that position.
         */
        public K getId(int position) {
            T item = items.get(position);
            return getId(item);
        }

        /**
         * True only when the position is in range and that item's label matches the given one,
         * ignoring case.
         */
        public boolean isValidSelection(int position, String label) {
            if (position >= 0 && position < items.size()) {
                T item = items.get(position);
                String itemLabel = asString(item);
                return itemLabel.equalsIgnoreCase(label);
            }
            return false;
        }

        private ArrayList<String> getItemLabelList() {
            ArrayList<String> out = new ArrayList<String>();
            for (T item : this.items) {
                out.add(asString(item));
            }
            return out;
        }
    }

    private static class TypesSurveySelector extends ParamSelector<String, Integer> {


        public TypesSurveySelector(SurveyFilterFragment delegateFragment, String tag, String title, boolean typeLayout) {
            super(delegateFragment, tag, title, typeLayout);
        }

        @Override
        protected String asString(String item) {
            return item;
        }

        @Override
        protected Integer getId(String item) {
            // The id is the item's first index in the list, e.g. "Completate" gives 1; for lists
            // without duplicates it equals the position.
            return items.indexOf(item);
        }


        /**
         * Items are copied only on the first call; later calls ignore the argument and reuse the
         * stored list.
         */
        void popolate(List<String> items) {
            if (this.items.size() == 0) {
                this.items.addAll(items);
            }

            showSelector();
        }
    }
}
