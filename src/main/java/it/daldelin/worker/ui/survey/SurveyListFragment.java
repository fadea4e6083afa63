/*
 * Shows the user's surveys as a list loaded through SurveyViewModel, with a button that opens
 * SurveyFilterActivity to choose survey types and a state. The filter screen's result comes back
 * in onActivityResult, which stores the type map, state and state label in fields, rewrites the
 * button label and reloads. startLoadData turns those fields into a TWRichiestaSurveyListModel
 * request. The callbacks field then puts the response items into mItems with a new Adapter, or
 * shows the empty layout. The list view built by the base class is nested inside this fragment's
 * own layout.
 */
package it.daldelin.worker.ui.survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteListModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyListModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyListModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.survey.SurveyViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @brief Mostra l'elenco dei survey dell'utente.
 */
public class SurveyListFragment extends BaseListFragment<TWSurveyAgenteListModel, Fragment, SurveyActivity> {

    /**
     * Opens the filter screen; buildStringButtonFilter rewrites its label to summarise the active
     * filters.
     */
    private Button searchButton;

    private static final String TAG = "SURVEYLISTFRAGMENT";

    /**
     * Sends the survey-list request in startLoadData; its responses come back through callbacks.
     */
    private SurveyViewModel mViewModel = new SurveyViewModel(getActivity());
    /**
     * Selected survey types, keyed by type id with its display label; sent to the filter screen
     * and replaced by its result.
     */
    private HashMap<Integer, String> typeFilter = new HashMap<>();


    /**
     * Key set of typeFilter, taken after each filter result; while it is null or empty,
     * startLoadData asks for types 1 to 3.
     */
    private Set<Integer> typeFilterList;

    /**
     * Null or 0 means no completion filter and 1 asks for completed surveys; any other value,
     * including the -1 read when the result lacks the extra, sends false.
     */
    private Integer stateFilter = null;

    /**
     * Label of the chosen state from the filter screen, joined into the button text.
     */
    private String stateFilterString = "";


    /**
     * fillView casts the base holder to this type, so createViewHolder must return it.
     */
    public class SurveyViewHolderList extends BaseListFragment<TWSurveyAgenteListModel, Fragment, SurveyActivity>.ViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;


        public SurveyViewHolderList(View view) {
            this.view = view;
            this.textViewTitle = view.findViewById(android.R.id.text1);
            this.textViewSubtitle = view.findViewById(R.id.text3);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the base class's list view is added into
        // list_survey_container below.
        View root = inflater.inflate(R.layout.layout_list_survey_fragment, null);

        searchButton = root.findViewById(R.id.search_parameters_survey);

        FrameLayout listContainer = root.findViewById(R.id.list_survey_container);

        // The base view gets the container only as its inflation parent, so it is sized and
        // attached explicitly afterwards.
        View listView = super.onCreateView(inflater, listContainer, savedInstanceState);

        if (listView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(layoutParams);

            listContainer.addView(listView);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(getString(R.string.search_survey));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }


    /**
     * Passes the current filters to SurveyFilterActivity; its result arrives in onActivityResult
     * under REQUEST_CODE_FILTERS.
     */
    private void showFilterDialog() {
        Intent intent = new Intent(getActivity(), SurveyFilterActivity.class);
        if (typeFilter.size() > 0) {
            intent.putExtra("Tag_Tipo_Survey", typeFilter);
        }
        // A missing or non-positive state is set to 0 before sending, so the state extra is always
        // present and stateFilter holds 0 from then on.
        if (stateFilter != null && stateFilter > 0) {
            intent.putExtra("Tag_State_Survey", stateFilter);
        } else {
            stateFilter = 0;
            intent.putExtra("Tag_State_Survey", stateFilter);
        }
        startActivityForResult(intent, REQUEST_CODE_FILTERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILTERS && resultCode == Activity.RESULT_OK) {
            // The type map and the state label are both replaced by the returned extras.
            typeFilter = (HashMap<Integer, String>) data.getSerializableExtra("type_string");
            stateFilterString = data.getStringExtra("state_string");
            if (data != null) {
                // -1 when the result carries no state.
                stateFilter = data.getIntExtra("Tag_State_Survey", -1);
                typeFilterList = typeFilter.keySet();
                buildStringButtonFilter();
                // Reloads only if some type is chosen or a state came back; an empty type map with
                // state -1 keeps the current list.
                if (typeFilterList.size() > 0 || stateFilter > -1) {
                    startLoadData();
                }
            }
        }
    }

    /**
     * The label reads "<types> e <state>" only when both the type map and the state label are
     * non-empty; otherwise, or with a negative state, the default search text is used. For
     * example, types {1:"A", 2:"B"} with state label "S" give "A,B e S".
     */
    private void buildStringButtonFilter() {
        String stringPeriodo = "";
        if (typeFilter.size() < 0 || stateFilter < 0) {
            Log.d(TAG, "ERRORE -1" + typeFilter + "    " + stateFilter);
        } else {
            if (typeFilter == null || typeFilter.isEmpty() || stateFilterString == null || stateFilterString.isEmpty()) {
                stringPeriodo = "";
            } else {
                stringPeriodo = iterateKeys() + " e " + stateFilterString;
            }
        }
        if (stringPeriodo.isEmpty())
            stringPeriodo = getString(R.string.search_survey);

        searchButton.setText(stringPeriodo);
    }

    /**
     * Joins the labels of the selected types with commas, in key-set order; with more than two
     * types it returns the all-types string instead.
     */
    private String iterateKeys() {
        String periodo = "";
        Iterator i = typeFilterList.iterator();
        boolean hasNext = true;
        while (i.hasNext() && hasNext) {

            if (typeFilterList.size() > 2) {
                periodo = getString(R.string.survey_search_button_alltipo);
                // Stops the loop after the all-types label is set once.
                hasNext = false;
            } else {
                // The key unboxes to the int used to look up its label in typeFilter.
                periodo += typeFilter.get((int) i.next());
                if (i.hasNext()) {
                    periodo += ",";
                }
            }
        }
        return periodo;
    }

    @Override
    protected Type getListType() {
        return new TypeToken<List<TWSurveyAgenteListModel>>() {
        }.getType();
    }

    @Override
    protected int getItemDetailId(TWSurveyAgenteListModel item) {
        return item.IDSurveyAgente;
    }

    @Override
    protected void fillView(TWSurveyAgenteListModel model, BaseListFragment<TWSurveyAgenteListModel, Fragment, SurveyActivity>.ViewHolder viewHolder, int position) {
        SurveyViewHolderList vh = (SurveyViewHolderList) viewHolder;
        vh.textViewTitle.setText(model.Descrizione);
        // Only the description is shown; the subtitle is always blanked.
        vh.textViewSubtitle.setText("");
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new SurveyViewHolderList(view);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_type_survey;
    }


    @Override
    protected void startLoadData() {
        showListLoading();
        TWRichiestaSurveyListModel model = new TWRichiestaSurveyListModel();
        ArrayList<Integer> listTipi = new ArrayList<>();
        // With no type filter, asks for types 1, 2 and 3.
        if (typeFilterList == null || typeFilterList.isEmpty()) {
            for (int i = 0; i < 3; ++i) {
                listTipi.add(i + 1);
            }
        } else {
            listTipi.addAll(typeFilterList);
        }

        model.setTipiList(listTipi);

        // Maps the state to the request's Completate: null for no filter, true for 1, false for
        // anything else.
        if (stateFilter == null || stateFilter == 0) {
            model.Completate = null;
        } else
            model.Completate = stateFilter == 1;

        mViewModel.fetchDataList(model, callbacks);
    }

    private final ViewModelCallbacks<TWRispostaSurveyListModel> callbacks = new ViewModelCallbacks<TWRispostaSurveyListModel>() {

        @Override
        public void onResponse(TWRispostaSurveyListModel response) {
            // Responses that arrive while the fragment is not visible are dropped, and the loading
            // indicator is not hidden.
            if (isVisible()) {
                hideListLoading();
                if (response != null) {
                    mItems = response.Dati;

                    if (mItems != null && mItems.size() > 0) {
                        showEmptyLayout(false);

                        if (mItems != null) {
                            mAdapter = new Adapter(getActivity(), mItems, SurveyListFragment.this);
                        }
                    } else {
                        // Also reached when Dati is null or holds no items.
                        setEmptyLayout(R.drawable.folder_empty, getString(R.string.survey_empty));
                        showEmptyLayout(true);
                    }
                }
            }
        }
    };

}
