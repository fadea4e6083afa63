/*
 * Lets the user pick a contract type and a period as filters, then hands them back to the
 * launching activity as result extras. Each filter button opens a list dialog built by a selector
 * object. The dialog reports the chosen position and label to onItemSelected, which updates the
 * button and the filter fields. Filters passed in the launching intent are restored once the view
 * exists, and submit packs the fields into an OK result before finishing the activity. Contract
 * types are fetched once through the view model and kept in a static list that later instances
 * reuse.
 */
package it.daldelin.worker.ui.contratti;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.Toast;

import it.daldelin.trenkpluslib.models.entity.TWContrattoPeriodoModel;
import it.daldelin.trenkpluslib.models.entity.TWTipologiaContrattualeItemModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaTipologieContrattualiItemModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.announces.ParamSelectorDialogFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.contratti.RapportiLavoroViewModel;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RapportiLavoroSearchDialogFragment extends BaseFragment implements ParamSelectorDialogFragment.Delegate, View.OnClickListener{

    /**
     * Extra keys used both to read the previous search from the launching intent and to write the
     * result intent, so the caller can pass a result straight back on the next launch.
     */
    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH = "month";
    public static final String ARG_TYPE = "keyboardType";
    public static final String ARG_TYPE_STRING = "type_string";
    public static final String ARG_PERIOD = "period";
    public static final String ARG_PERIOD_STRING = "period_string";

    /* Alias */
    private static final String TAG_ANNO = "TAG_ANNO";
    /**
     * Fragment tags for the selector dialogs. showSelector adds each dialog under its tag, and
     * onItemSelected reads the tag back to tell which filter was chosen.
     */
    private static final String TAG_MESE = "TAG_MESE";
    private static final String TAG_CONTRATTO = "TAG_TIPO_CONTRATTO";
    private static final String TAG_PERIODO = "TAG_PERDIODO";

    /* Liste */
    private static ArrayList<String> MONTHS;
    /**
     * Static, so contract types fetched once stay available to later instances of this fragment,
     * and the type button skips the fetch.
     */
    private static List<TWTipologiaContrattualeItemModel> TYPES;
    private static ArrayList<Integer> YEARS;
    private Button submit;
    private Button reset;

    /**
     * Filter state. An id of -1 means no selection, and only ids above zero are restored from the
     * intent or trigger result extras.
     */
    private int filterYear;
    private int filterMonth;
    private int filterType;
    private String filterTypeString;
    private int filterPeriod;
    private String filterPeriodString;
    private int year;
    private String month;
    private Toolbar toolbar;
    private Button selectType;
    private Button selectPeriodo;

    private MonthSelector monthSelector;
    private YearSelector yearSelector;
    private TypesContrattiSelector typesContrattiSelector;
    private PeriodoSelector periodoSelector;
    private RapportiLavoroViewModel viewModel;
    private SimpleDateFormat simpleDateFormat;
    private String defaultLabelFilterPeriodo = "";
    private String defaultLabelFilterTipologia = "";

    /**
     * The month is shown plus one because DatePicker passes months zero-based.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Toast.makeText(getActivity(), "date:" + year + " / " + (monthOfYear + 1), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Year and month pattern with an Italian locale.
        simpleDateFormat = new SimpleDateFormat("yyyyMM", Locale.ITALIAN);

        // Current year, the starting point for loadYearsList.
        year = Calendar.getInstance().get(Calendar.YEAR);
        // Start with no type and no period chosen, matching the -1 that resetSearch writes.
        filterType = -1;
        filterPeriod = -1;

        defaultLabelFilterPeriodo = getString(R.string.rapportilavoro_label_default_fitro_periodo);
        defaultLabelFilterTipologia = getString(R.string.rapportilavoro_label_default_fitro_tipologia);
        
        // Each selector receives the fragment itself, which it holds weakly and uses to reach the
        // child fragment manager for its dialog.
        periodoSelector = new PeriodoSelector(this, TAG_PERIODO, "Periodo");
        typesContrattiSelector = new TypesContrattiSelector(this, TAG_CONTRATTO, "Tipologia");
        
        viewModel = new RapportiLavoroViewModel(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here and not in onCreate because it writes to the filter buttons, which exist only
        // after onCreateView.
        checkPreviousSearch();
    }

    /**
     * Restores the last filters from the launching intent. Labels and ids are read separately. A
     * non-empty label updates the button and the string field. An id counts only when it is above
     * zero, so both the default -1 and an id of 0 leave the filter unset.
     */
    private void checkPreviousSearch(){

        getActivity().getIntent().getStringExtra(ARG_MONTH);

        String previousSearchedTypeString = getActivity().getIntent().getStringExtra(ARG_TYPE_STRING);
        if(previousSearchedTypeString != null && !previousSearchedTypeString.isEmpty()){
            setLabelButtonSearch(selectType, previousSearchedTypeString);
            filterTypeString = previousSearchedTypeString;
        }

        int previousSearchedType = getActivity().getIntent().getIntExtra(ARG_TYPE, -1);
        if(previousSearchedType > 0){
            filterType = previousSearchedType;
        }

        String prevoiusPeriodoSearchedString = getActivity().getIntent().getStringExtra(ARG_PERIOD_STRING);
        if(prevoiusPeriodoSearchedString != null && !prevoiusPeriodoSearchedString.isEmpty()){
            setLabelButtonSearch(selectPeriodo, prevoiusPeriodoSearchedString);
            filterPeriodString = prevoiusPeriodoSearchedString;
        }

        int previousSearchedPeriodo = getActivity().getIntent().getIntExtra(ARG_PERIOD, -1);
        if(previousSearchedPeriodo > 0){
            filterPeriod = previousSearchedPeriodo;
        }
    }


    /**
     * Fills the static YEARS with ten years counting down from the given one: year, year - 1, down
     * to year - 9, newest first.
     */
    private void loadYearsList(int year){
        YEARS = new ArrayList<>();
        int lim = 10;
        for(int i = 0; i < lim; i++){
            YEARS.add(year - i);
        }
    }
    
    /**
     * Month names in calendar order, so MonthSelector.getId turns a name into its zero-based month
     * index, e.g. "Marzo" becomes 2.
     */
    public void loadMonthsList(){
        MONTHS = new ArrayList<>();
        MONTHS.add("Gennaio");
        MONTHS.add("Febbraio");
        MONTHS.add("Marzo");
        MONTHS.add("Aprile");
        MONTHS.add("Maggio");
        MONTHS.add("Giugno");
        MONTHS.add("Luglio");
        MONTHS.add("Agosto");
        MONTHS.add("Settembre");
        MONTHS.add("Ottobre");
        MONTHS.add("Novembre");
        MONTHS.add("Dicembre");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rapportilavoro_search, container, false);

        setupToolbar(v);

        // Both filter buttons go to this fragment's onClick, which tells them apart by comparing
        // the view with the stored button references.
        selectPeriodo = (Button) v.findViewById(R.id.query_param_periodo_button);
        selectPeriodo.setOnClickListener(this);
        selectType = (Button) v.findViewById(R.id.query_param_tipologia_button);
        selectType.setOnClickListener(this);
        
        submit = (Button) v.findViewById(R.id.rapportilavoro_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        reset = (Button) v.findViewById(R.id.reset_search);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        
        return v;
    }

    private void setupToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.rapportilavoro_toolbar);
        toolbar.setTitle("Filtra");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Clears every filter and restores the default labels and black text. A submit right after a
     * reset therefore returns an OK result with no extras.
     */
    private void resetSearch(){

        filterYear = -1;
        filterMonth = -1;
        filterType = -1;
        filterPeriod = -1;
        month = "";
        filterTypeString = "";
        filterPeriodString = "";

        resetFilterButton(selectType, defaultLabelFilterTipologia);
        resetFilterButton(selectPeriodo, defaultLabelFilterPeriodo);
    }

    private void resetFilterButton(Button button, String label){
        button.setText(label);
        button.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
    }

    /**
     * Extras are written only if at least one id is above zero, and then all four go together. For
     * example, type 3 with no period returns type 3, its label, period -1 and the period label
     * currently held. With no filter set, the OK result carries no extras at all.
     */
    private void returnResult() {
        Intent result = new Intent();

        if(filterType > 0 || filterPeriod > 0) {
            result.putExtra(ARG_PERIOD_STRING, filterPeriodString);
            result.putExtra(ARG_TYPE, filterType);
            result.putExtra(ARG_TYPE_STRING, filterTypeString);
            result.putExtra(ARG_PERIOD, filterPeriod);
        }
        getActivity().setResult(Activity.RESULT_OK, result);
        close();
    }

    private void close() {
        getActivity().finish();
        // Follows finish so that the slide-out replaces the default exit animation.
        getActivity().overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    /*
     * onClick/onItemSelected
     */
    @Override
    public void onItemSelected(DialogFragment source, int position, String label) {

        // The tag was set by showSelector when the dialog was added, so it identifies which
        // selector produced the choice.
        String selectedTag = source.getTag();

        if (selectedTag.equals(TAG_CONTRATTO)) {
            setLabelButtonSearch(selectType, label);
            // The type id is looked up by position. This matches because the dialog labels were
            // built from items in the same order.
            filterType = typesContrattiSelector.getId(position);
            filterTypeString = label;
        } else if(selectedTag.equals(TAG_PERIODO)) {
            setLabelButtonSearch(selectPeriodo, label);
            filterPeriodString = label;
            // The period id is looked up by label instead, so an unmatched label leaves -1.
            filterPeriod = periodoSelector.getId(label);
        }

        // The delegate closes the dialog after recording the choice.
        source.dismiss();
    }

    private void setLabelButtonSearch(Button button, String label){
        button.setText(label);
        // The accent color marks a button that holds an active filter, and resetFilterButton turns
        // it back to black.
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public void onClick(View v) {
        if (v == selectType) {
            // On the first tap with no cached types, the type selector asks the view model to
            // fetch them and answers in onResponse. Later taps reuse TYPES without a request.
            if(TYPES == null)
                viewModel.fetchTipologieContratti(typesContrattiSelector);
            else
                typesContrattiSelector.popolate(TYPES);
        }
        else if (v == selectPeriodo)
            periodoSelector.popolate();
    }

    /*
     * Selectors
     */
    private static abstract class ParamSelector<T,K> {
        /**
         * Held weakly so that a selector waiting on a view-model response does not keep the
         * fragment alive. showSelector does nothing once the fragment is gone or no longer
         * resumed, e.g. when the screen was left before the response arrived.
         */
        final WeakReference<RapportiLavoroSearchDialogFragment> delegateFragment;
        /**
         * Tag under which the dialog is added to the child fragment manager and by which
         * onItemSelected recognizes it.
         */
        final String tag;
        final String title;
        /**
         * Items behind the dialog. Label list positions map one to one onto this list, which
         * getId(int) relies on.
         */
        List<T> items = new ArrayList<T>();

        public ParamSelector(RapportiLavoroSearchDialogFragment delegateFragment, String tag, String title) {
            this.delegateFragment = new WeakReference<RapportiLavoroSearchDialogFragment>(delegateFragment);
            this.tag = tag;
            this.title = title;
        }

        /**
         * Label shown in the dialog for an item, also compared in isValidSelection.
         */
        protected abstract String asString(T item);

        /**
         * Id reported to the fragment for the chosen item.
         */
        protected abstract K getId(T item);

        void showSelector() {
            if (delegateFragment.get() != null && delegateFragment.get().isResumed()) {
                // A dialog still registered under the same tag is removed first, so repeated taps
                // replace it rather than stacking selectors. The labels are rebuilt from items on
                // every call.
                FragmentManager fm = delegateFragment.get().getChildFragmentManager();
                Fragment stale = fm.findFragmentByTag(tag);
                if (stale != null) {
                    fm.beginTransaction().remove(stale).commit();
                }

                ArrayList<String> labelList = getItemLabelList();
                DialogFragment selector = ParamSelectorDialogFragment.newInstance(title,
                        R.layout.query_param_item,
                        R.id.title, labelList);

                selector.show(fm, tag);
            }
        }

        /**
         * An out-of-range position throws IndexOutOfBoundsException from List.get, and no range
         * check is made here.
         */
        public K getId(int position) {
            T item = items.get(position);
            return getId(item);
        }

        /**
         * True only for an in-range position whose item label matches ignoring case. For example,
         * position 0 with label "marzo" matches an item labelled "Marzo", while position -1 or
         * items.size() returns false.
         */
        public boolean isValidSelection(int position, String label) {
            boolean ret = false;
            if (position >= 0 && position < items.size()) {
                T item = items.get(position);
                String itemLabel = asString(item);
                ret = itemLabel.equalsIgnoreCase(label);
            }
            return ret;
        }

        /**
         * Kept in the same order as items, so a dialog position indexes items directly.
         */
        private ArrayList<String> getItemLabelList() {
            ArrayList<String> out = new ArrayList<String>();
            for(T item: items) {
                out.add(asString(item));
            }
            return out;
        }
    }

    /**
     * Each year serves as both its own label and its own id.
     */
    private static class YearSelector extends ParamSelector<Integer, Integer> {

        public YearSelector(RapportiLavoroSearchDialogFragment delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(Integer item) {
            return String.valueOf(item);
        }

        @Override
        protected Integer getId(Integer item) {
            return item;
        }

        /**
         * Appends the static YEARS and shows the dialog, so loadYearsList must have filled YEARS
         * beforehand.
         */
        void popolate(List<Integer> items) {
            this.items.addAll(YEARS);
            showSelector();
        }
    }

    private static class MonthSelector extends ParamSelector<String, Integer> {

        public MonthSelector(RapportiLavoroSearchDialogFragment delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(String item) {
            return item;
        }

        @Override
        protected Integer getId(String item) {
            // The id is the item's index in items, so with MONTHS appended in order it equals the
            // zero-based month number. A name that is absent gives -1.
            return items.indexOf(item);
        }

        /**
         * Appends the static MONTHS, which loadMonthsList must have filled, then shows the dialog.
         */
        void popolate(List<String> items) {
            this.items.addAll(MONTHS);
            showSelector();
        }
    }

    private static class PeriodoSelector extends ParamSelector<TWContrattoPeriodoModel, Integer> {

        public PeriodoSelector(RapportiLavoroSearchDialogFragment delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(TWContrattoPeriodoModel item) {
            return item.Periodo;
        }

        @Override
        protected Integer getId(TWContrattoPeriodoModel item) {
            return item.IdPeriodo;
        }

        /**
         * Searches linearly for the first period whose label equals the given one exactly, case
         * included, and returns its IdPeriodo, or -1 when none matches.
         */
        protected int getId(String label) {
            int id = -1;
            for(TWContrattoPeriodoModel item: items) {
                String appLabel = item.Periodo;
                if(appLabel.equals(label)) {
                    id = item.IdPeriodo;
                    break;
                }
            }
            return id;
        }

        private void popolate() {
            // Replaces items on every tap with the period list from
            // RapportiLavoroHeaderListFragment, so the dialog always reflects that list as it
            // stands at the moment of the tap.
            items = RapportiLavoroHeaderListFragment.getListPeriodi();
            showSelector();
        }
    }

    private static class TypesContrattiSelector extends ParamSelector<TWTipologiaContrattualeItemModel, Integer> implements ViewModelCallbacks<TWRispostaTipologieContrattualiItemModel>{

        public TypesContrattiSelector(RapportiLavoroSearchDialogFragment delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(TWTipologiaContrattualeItemModel item) {
            return item.TipologiaContrattuale;
        }

        @Override
        protected Integer getId(TWTipologiaContrattualeItemModel item) {
            return item.Id;
        }

        /**
         * Copies the types only into an empty list, so repeated taps or repeated responses do not
         * duplicate entries. The dialog is shown in either case.
         */
        void popolate(List<TWTipologiaContrattualeItemModel> items) {
            if(this.items.size() == 0) {
                this.items.addAll(items);
                showSelector();
            }else
                showSelector();
        }

        @Override
        public void onResponse(TWRispostaTipologieContrattualiItemModel response) {
            // A null or failed response changes nothing and shows no dialog. A good response fills
            // the static cache first, so later taps skip the fetch.
            if(response != null && response.isOk()) {
                TYPES = response.Dati;
                popolate(response.Dati);
            }
        }
    }
}
