/*
 * Edits an ad-search filter (free job text, region, province and sector) in a frameless dialog,
 * keeping the values in a Parcelable SearchBean stored in the fragment arguments. onStart reads
 * the bean back from the arguments, binds the views, and applyDefaults/applyStyles render labels,
 * hints, province visibility and colours from it. The region, province and sector buttons build
 * selector helpers that ask BaseAnnunciViewModel for their lists. When a list arrives, the helper
 * fills its items and shows a ParamSelectorDialogFragment in the child fragment manager. The pick
 * comes back through onItemSelected, which updates the bean. Confirm and reset hand the bean to
 * the parent Delegate through onSubmit.
 */
package it.daldelin.worker.ui.announces;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;
import it.daldelin.trenkpluslib.models.entity.TWRegioneModel;
import it.daldelin.trenkpluslib.models.entity.TWSettoreAziendaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.FragmentUtils;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.announces.BaseAnnunciViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, editor-action and text-change listener, and as the delegate of its
 * selector dialogs, so each callback must tell its sources apart by view identity or by dialog
 * tag.
 */
public class AnnunciSearchDialog extends DialogFragment implements View.OnClickListener, ParamSelectorDialogFragment.Delegate, TextView.OnEditorActionListener, TextWatcher {

    /**
     * Arguments key of the current bean; reset writes a fresh bean under it so the next onStart
     * reads the reset state rather than the original one.
     */
    private static final String PARAM_SEARCH_BEAN = "PARAM_SEARCH_BEAN";
    /**
     * Tags of the child selector dialogs: onItemSelected routes on them and showSelector uses them
     * to find and remove an earlier dialog of the same kind.
     */
    private static final String SELECTOR_REGIONE_TAG = "SELECTOR_REGIONE_TAG";
    private static final String SELECTOR_PROVINCIA_TAG = "SELECTOR_PROVINCIA_TAG";
    private static final String SELECTOR_SETTORE_TAG = "SELECTOR_SETTORE_TAG";

    /**
     * Replaced with a new instance by popolate on every onStart; the show*Selector methods call
     * it, so they depend on onStart having run.
     */
    private BaseAnnunciViewModel mViewModel;

    private Toolbar mToolbar;
    private Button mConfirmButton;
    private Button mResetButton;
    private EditText mParamMansioneQuery;
    private Button mParamRegioneButton;
    private Button mParamProvinciaButton;
    private Button mParamSettoreButton;
    private RegioneSelector mRegioneSelector;
    private ProvinciaSelector mProvinciaSelector;
    /**
     * Unlike the region and province selectors, which are rebuilt on each click, this one is kept
     * so sectors are fetched only once per dialog instance.
     */
    private SettoreSelector mSettoreSelector;
    /**
     * Working filter read from the arguments in onStart; every edit in the dialog is applied to
     * this object.
     */
    private SearchBean mSearchBean;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed: the keyboard is hidden and focus dropped. Any other
        // action returns false so the EditText keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every keystroke, storing the raw text as both value and label; nothing is
        // trimmed, so text made only of spaces still counts as a set filter.
        mSearchBean.setMansione(s.toString(), s.toString());
    }


    /**
     * Pairs each filter value with the text shown for it. Region and province are set when their
     * param string is non-empty; the sector is set only when its id is above zero; paramIDRegione
     * is the id used to fetch that region's provinces.
     */
    public static class SearchBean implements Parcelable, Cloneable {

        public static final Creator<SearchBean> CREATOR = new Creator<SearchBean>() {
            @Override
            public SearchBean createFromParcel(Parcel in) {
                return new SearchBean(in);
            }

            @Override
            public SearchBean[] newArray(int size) {
                return new SearchBean[size];
            }
        };

        public String paramMansione;
        public String paramRegione;
        public String paramProvincia;
        public int paramSettore;
        public int paramIDRegione;
        public String labelMansione;
        public String labelRegione;
        public String labelProvincia;
        public String labelSettore;

        /**
         * Must read the fields in exactly the order writeToParcel writes them; adding a field
         * means adding it at the same position in both.
         */
        private SearchBean(Parcel in) {
            paramMansione = in.readString();
            paramRegione = in.readString();
            paramProvincia = in.readString();
            paramSettore = in.readInt();
            paramIDRegione = in.readInt();
            labelMansione = in.readString();
            labelRegione = in.readString();
            labelProvincia = in.readString();
            labelSettore = in.readString();
        }

        public SearchBean(){}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(paramMansione);
            out.writeString(paramRegione);
            out.writeString(paramProvincia);
            out.writeInt(paramSettore);
            out.writeInt(paramIDRegione);
            out.writeString(labelMansione);
            out.writeString(labelRegione);
            out.writeString(labelProvincia);
            out.writeString(labelSettore);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Cloneable is implemented so Object.clone returns a field-by-field copy instead of
            // throwing; all fields are Strings or ints.
            return super.clone();
        }

        /**
         * Joins the labels of the set filters with newlines in the fixed order job, region,
         * province, sector, deciding "set" from the param fields. Example: job "cuoco", region
         * "Veneto", sector 0 gives "cuoco\nVeneto"; with nothing set the result is "".
         */
        public String asString() {
            List<String> query = new ArrayList<>();
            if (!TextUtils.isEmpty(paramMansione)) {
                query.add(labelMansione);
            }

            if (!TextUtils.isEmpty(paramRegione)) {
                query.add(labelRegione);
            }

            if (!TextUtils.isEmpty(paramProvincia)) {
                query.add(labelProvincia);
            }

            if (paramSettore > 0) {
                query.add(labelSettore);
            }

            String queryAsString = "";
            if (query.size() > 0) {
                queryAsString = TextUtils.join("\n", query);
            }

            return queryAsString;
        }

        public void setMansione(String paramMansione, String labelMansione) {
            this.paramMansione = paramMansione;
            this.labelMansione = labelMansione;
        }

        /**
         * Choosing a region also clears the province, since a province picked earlier belongs to
         * the previous region.
         */
        public void setRegione(String paramRegione, String labelRegione, int regioneID) {
            this.paramRegione = paramRegione;
            this.labelRegione = labelRegione;
            this.paramIDRegione = regioneID;
            this.paramProvincia = null;
            this.labelProvincia = null;
        }

        public void setProvincia(String paramProvincia, String labelProvincia) {
            this.paramProvincia = paramProvincia;
            this.labelProvincia = labelProvincia;
        }

        public void setSettore(int paramSettore, String labelSettore) {
            this.paramSettore = paramSettore;
            this.labelSettore = labelSettore;
        }
    }

    /**
     * The bean must not be null: onStart reads it back from the arguments, and applyDefaults
     * dereferences its fields.
     */
    public static AnnunciSearchDialog newInstance(SearchBean searchBean) {
        Bundle args = new Bundle();
        args.putParcelable(PARAM_SEARCH_BEAN, searchBean);
        AnnunciSearchDialog fragment = new AnnunciSearchDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Frameless style with the dialog's own theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_NoActionBar_SearchAnnunci);

        // Sends one analytics screen event each time the fragment is created.
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_annuncio_filtri));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_annunci_search, container, false);
        // The keyboard starts hidden even though the job field is an EditText.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again on every onStart; reset stores its new bean there too, so it is the one read.
        mSearchBean = getArguments().getParcelable(PARAM_SEARCH_BEAN);

        View v = getView();
        // getView is null only when onCreateView returned no view; in that case nothing is bound.
        if (v != null) {

            mToolbar = (Toolbar) v.findViewById(R.id.toolbar_login);
            mToolbar.setNavigationOnClickListener(this);
            mParamMansioneQuery = (EditText) v.findViewById(R.id.query_param_mansione);
            mParamRegioneButton = (Button) v.findViewById(R.id.query_param_regione_button);
            mParamProvinciaButton = (Button) v.findViewById(R.id.query_param_provincia_button);
            mParamSettoreButton = (Button) v.findViewById(R.id.query_param_settore_button);
            mConfirmButton = (Button) v.findViewById(android.R.id.button1);
            mResetButton = (Button) v.findViewById(R.id.reset_search);

            applyDefaults();

            mParamMansioneQuery.setOnEditorActionListener(this);
            // Removing before adding keeps this watcher registered once when onStart runs again on
            // the same views.
            mParamMansioneQuery.removeTextChangedListener(this);
            mParamMansioneQuery.addTextChangedListener(this);

            mParamRegioneButton.setOnClickListener(this);
            mParamProvinciaButton.setOnClickListener(this);
            mParamSettoreButton.setOnClickListener(this);
            mConfirmButton.setOnClickListener(this);
            mResetButton.setOnClickListener(this);

            // Builds a fresh view model and renders the bean a second time, now with the text
            // watcher attached.
            popolate();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Drops the focus the EditText may take on resume, so the field does not start focused.
        mParamMansioneQuery.clearFocus();
    }

    private void popolate() {
        mViewModel = BaseAnnunciViewModel.newInstance(getActivity());
        applyDefaults();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view identity. The toolbar's navigation icon is a child of the toolbar, so
        // a click from a view whose parent is mToolbar closes the dialog without submitting.
        // Confirm submits the current bean, then closes the dialog.
        if (mResetButton == v) {
            reset();
        } else if (v.getParent() == mToolbar) {
            dismiss();
        } else if (mParamRegioneButton == v) {
            showRegioneSelector();
        } else if (mParamProvinciaButton == v) {
            showProvinciaSelector();
        } else if (mParamSettoreButton == v) {
            showSettoreSelector();
        } else if (mConfirmButton == v) {
            getDelegate().onSubmit(mSearchBean);
            dismiss();
        }
    }

    /**
     * Builds the same newline summary as SearchBean.asString, but from a request model; for the
     * sector it takes the current button text rather than a name from the model.
     */
    private String getQueryAsString(TWRichiestaAnnunciModel filtriRicerca) {
        List<String> query = new ArrayList<>();
        if (!TextUtils.isEmpty(filtriRicerca.mansione)) {
            query.add(filtriRicerca.mansione);
        }

        if (!TextUtils.isEmpty(filtriRicerca.regione)) {
            query.add(filtriRicerca.regione);
        }

        if (!TextUtils.isEmpty(filtriRicerca.provincia)) {
            query.add(filtriRicerca.provincia);
        }

        if (filtriRicerca.idMansione > 0) {
            query.add(mParamSettoreButton.getText().toString());
        }

        String queryAsString = "";
        if (query.size() > 0) {
            queryAsString = TextUtils.join("\n", query);
        }

        return queryAsString;
    }

    /**
     * Each click starts from an empty selector; the dialog appears only when the fetch calls back
     * onResponse.
     */
    private void showRegioneSelector() {
        mRegioneSelector = new RegioneSelector(this, SELECTOR_REGIONE_TAG, "Regione");
        mViewModel.fetchRegions(mRegioneSelector);
    }

    /**
     * Provinces are fetched for the region id held in the bean. The province button is shown only
     * after a region is set, through applyDefaults or onItemSelected.
     */
    private void showProvinciaSelector() {
        mProvinciaSelector = new ProvinciaSelector(this, SELECTOR_PROVINCIA_TAG, "Provincia", mSearchBean.paramIDRegione);
        mViewModel.fetchProvinces(mSearchBean.paramIDRegione, mProvinciaSelector);
    }

    private void showSettoreSelector() {
        // First click fetches the sectors and shows them on response; later clicks show the items
        // already held without fetching again.
        if (mSettoreSelector == null) {
            mSettoreSelector = new SettoreSelector(this, SELECTOR_SETTORE_TAG, "Settore");
            mViewModel.fetchSectors(mSettoreSelector);
        } else {
            mSettoreSelector.showSelector();
        }
    }


    /**
     * Renders the bean into the views, showing each stored label or, when it is empty, the hint
     * resource.
     */
    private void applyDefaults(){
        SearchBean argSearchBean = mSearchBean;

        mToolbar.setTitle(getString(R.string.announce_search_title));

        // The null argument selects the String overload, since an int can't be null. An empty job
        // therefore sets null text, which a TextView shows as empty.
        applyText(mParamMansioneQuery, argSearchBean.paramMansione, null);
        applyText(mParamRegioneButton, argSearchBean.labelRegione, R.string.announce_search_hint_select_regione);
        applyText(mParamProvinciaButton, argSearchBean.labelProvincia, R.string.announce_search_hint_select_provincia);

        /** Rendi visibile il selettore di provincia solo quando si è scelta la regione **/
        if(TextUtils.isEmpty(argSearchBean.paramRegione)){
            // Province stays hidden until a region is chosen, because provinces are fetched per
            // region.
            mParamProvinciaButton.setVisibility(View.GONE);
        }else{
            mParamProvinciaButton.setVisibility(View.VISIBLE);
        }

        applyText(mParamSettoreButton, argSearchBean.labelSettore, R.string.announce_search_hint_select_settore);

        applyStyles();
    }

    private void applyStyles(){

        // Set filters are drawn in the accent colour, unset ones in black. The sector uses the
        // same "> 0" test as asString.
        int black = ContextCompat.getColor(getContext(), android.R.color.black);
        int green = ContextCompat.getColor(getContext(), R.color.colorAccent);

        mParamRegioneButton.setTextColor(TextUtils.isEmpty(mSearchBean.paramRegione) ? black : green);
        mParamProvinciaButton.setTextColor(TextUtils.isEmpty(mSearchBean.paramProvincia) ? black : green);
        mParamSettoreButton.setTextColor(mSearchBean.paramSettore > 0 ? green : black);
    }

    /**
     * Resolves the hint resource to a string, then defers to the String overload.
     */
    private void applyText(TextView t, String text, int defaultId){
        applyText(t, text, getString(defaultId));
    }

    private void applyText(TextView t, String text, String defaultString){
        if(TextUtils.isEmpty(text)){
            t.setText(defaultString);
        }else{
            t.setText(text);
        }
    }

    /**
     * Replaces the filter with an empty bean, stores it in the arguments, and submits it to the
     * parent at once; the dialog stays open and redraws itself from the empty bean.
     */
    private void reset() {
        mSearchBean = new SearchBean();
        getArguments().putParcelable(PARAM_SEARCH_BEAN, mSearchBean);
        getDelegate().onSubmit(mSearchBean);
        applyDefaults();
    }

    @Override
    public void onItemSelected(DialogFragment dialog, int position, String label) {

        // The selector dialogs are created with the tags above, so the tag tells which parameter
        // was picked.
        String selectedTag = dialog.getTag();

        if (SELECTOR_REGIONE_TAG.equals(selectedTag)) {

            // A pick is applied only when its position is inside the selector's list and the label
            // matches that item's name case-insensitively. The region name is stored as both value
            // and label, together with its id; the province text falls back to its hint because
            // setRegione clears it.
            if (mRegioneSelector != null && mRegioneSelector.isValidSelection(position, label)) {

                int itemId = mRegioneSelector.getId(position);

                mParamRegioneButton.setText(label);
                mParamProvinciaButton.setText(getString(R.string.announce_search_hint_select_provincia));

                mSearchBean.setRegione(label, label, itemId);
                mParamProvinciaButton.setVisibility(View.VISIBLE);
            }

        } else if (SELECTOR_PROVINCIA_TAG.equals(selectedTag)) {

            // The button shows the picked label before the check; the bean changes only when the
            // pick matches the list.
            mParamProvinciaButton.setText(label);

            if (mProvinciaSelector != null && mProvinciaSelector.isValidSelection(position, label)) {
                mSearchBean.setProvincia(label, label);
            }

        } else if (SELECTOR_SETTORE_TAG.equals(selectedTag)) {
            // Same order as the province: the button text is set first, and the sector id and
            // label are stored only for a matching pick.
            mParamSettoreButton.setText(label);

            if (mSettoreSelector != null && mSettoreSelector.isValidSelection(position, label)) {
                int itemId = mSettoreSelector.getId(position);

                mSearchBean.setSettore(itemId, label);
            }
        }

        // Closes the selector whatever was picked, then recolours the buttons from the possibly
        // updated bean.
        dialog.dismiss();
        applyStyles();
    }

    private Delegate getDelegate(){
        // Looks up the parent implementing Delegate on each call instead of keeping a reference.
        return FragmentUtils.getParent(this, Delegate.class);
    }

    /**
     * Implemented by the host that runs the search; onSubmit receives the working bean on confirm
     * and on reset.
     */
    public interface Delegate {

        TWRichiestaAnnunciModel getCurrentSearch();
        void onSubmit(SearchBean currentSearch);
    }

    /**
     * Holds the items of one parameter list (T) and maps a picked position to its id (K). The
     * dialog is held weakly, so a pending fetch callback does not keep it reachable.
     */
    private abstract static class ParamSelector<T, K>{

        final  List<T> items = new ArrayList<T>();

        final WeakReference<AnnunciSearchDialog> delegateFragment;
        final String tag;
        final String title;

        public ParamSelector(AnnunciSearchDialog delegateFragment, String tag, String title){
            this.delegateFragment = new WeakReference<>(delegateFragment);
            this.tag = tag;
            this.title = title;
        }

        /** Shows the selector dialog, replacing any previous one with the same tag */
        void showSelector(){

            // Shows the list only while the dialog is still reachable, attached, visible and tied
            // to an activity; otherwise a response that arrives is dropped without showing
            // anything.
            if (delegateFragment.get() != null && !delegateFragment.get().isDetached() && delegateFragment.get().isVisible() && delegateFragment.get().getActivity() != null) {

                FragmentManager fm = delegateFragment.get().getChildFragmentManager();

                Fragment stale = fm.findFragmentByTag(tag);

                // Removes an earlier selector with the same tag so two copies of one list don't
                // stack.
                if (stale != null) {
                    fm.beginTransaction().remove(stale).commit();
                }

                // Labels keep the order of items, so the position the selector reports indexes
                // straight into items.
                ArrayList<String> labelList = getItemLabelList();

                DialogFragment selector = ParamSelectorDialogFragment.newInstance(
                        title,
                        R.layout.query_param_item,
                        R.id.title,
                        labelList
                );

                selector.show(fm, tag);
            }
        }

        /**
         * The position must be inside items; ArrayList.get throws IndexOutOfBoundsException
         * otherwise.
         */
        public K getId(int position) {
            T item = items.get(position);
            return getId(item);
        }

        protected abstract K getId(T item);

        /**
         * Accepts a pick only if the position is in range and the item at it has the same label,
         * ignoring case. Example: items [Lazio, Veneto], position 1 with "veneto" gives true;
         * position 2 gives false.
         */
        public boolean isValidSelection(int position, String label) {
            boolean isValid = false;
            if (position >= 0 && position < items.size()) {
                T item = items.get(position);
                String itemLabel = asString(item);
                isValid = itemLabel.equalsIgnoreCase(label);
            }

            return isValid;
        }

        private ArrayList<String> getItemLabelList() {

            ArrayList<String> out = new ArrayList<>();

            for (T item : items) {
                out.add(asString(item));
            }

            return out;
        }

        protected abstract String asString(T item);

        protected abstract void popolate(List<T> items);
    }

    private static class RegioneSelector extends ParamSelector<TWRegioneModel, Integer>
            implements ViewModelCallbacks<TWRispostaRegioniModel> {

        public RegioneSelector(AnnunciSearchDialog delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(TWRegioneModel item) {
            return item.Regione;
        }

        @Override
        protected Integer getId(TWRegioneModel item) {
            return  item.ID;
        }

        @Override
        protected void popolate(List<TWRegioneModel> items) {
            // Appends; a region selector is new on each click, so its list starts empty.
            this.items.addAll(items);
        }

        @Override
        public void onResponse(TWRispostaRegioniModel response) {
            // A failed region response shows nothing; the province and sector selectors show their
            // list without this check.
            if (response.isOk()) {
                popolate(response.Dati);
                showSelector();
            }
        }
    }


    private static class ProvinciaSelector extends ParamSelector<TWProvinciaModel, Integer>
            implements ViewModelCallbacks<TWRispostaProvinceModel> {

        private final int regioneId;

        public ProvinciaSelector(AnnunciSearchDialog delegateFragment, String tag, String title, int regioneId) {
            super(delegateFragment, tag, title);
            this.regioneId = regioneId;
        }

        @Override
        protected String asString(TWProvinciaModel item) {
            return item.PVNome;
        }

        @Override
        protected Integer getId(TWProvinciaModel item) {
            return  item.IDProvincia;
        }

        @Override
        protected void popolate(List<TWProvinciaModel> items) {
            this.items.addAll(items);
        }

        @Override
        public void onResponse(TWRispostaProvinceModel response) {
            popolate(response.Province);
            showSelector();
        }
    }

    private static class SettoreSelector extends ParamSelector<TWSettoreAziendaModel, Integer>
            implements ViewModelCallbacks<TWRispostaSettoriAziendaModel> {

        public SettoreSelector(AnnunciSearchDialog delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(TWSettoreAziendaModel item) {
            return item.Mansione;
        }

        @Override
        protected Integer getId(TWSettoreAziendaModel item) {
            return  item.IdMansione;
        }

        public String getLabel(int position) {
            return asString(items.get(position));
        }

        /**
         * A null incoming list is skipped; showSelector then shows whatever items are already
         * held, possibly none. Items are appended, so each response adds to the list rather than
         * replacing it.
         */
        @Override
        protected void popolate(List<TWSettoreAziendaModel> items) {
            if (this.items != null && items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public void onResponse(TWRispostaSettoriAziendaModel response) {
            popolate(response.Dati);
            showSelector();
        }
    }
}
