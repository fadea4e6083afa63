/*
 * Shows the worker's employment contracts as one list grouped by contract type, with each group
 * led by a header row. startLoadData wraps the fragment in a new cancellable callback and asks the
 * view model for data using the single filters object. onResponse turns the returned contracts
 * into the grouped list through splitContratti, and keeps any returned periods in a static list
 * that getListPeriodi exposes. The search button opens RapportiLavoroSearchDialog with the current
 * choices. onActivityResult writes the chosen period and type back into filters, relabels the
 * button and reloads. onPause cancels the callback that is still pending.
 */
package it.daldelin.worker.ui.contratti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWContrattoPeriodoModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoTipologiaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseHeaderListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.contratti.BaseRapportiLavoroViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RapportiLavoroHeaderListFragment extends BaseHeaderListFragment<TWContrattoTipologiaModel, RapportiLavoroDetailTabFragment, RapportiLavoroDetailTabActivity> implements ViewModelCallbacks<TWRispostaRapportiLavoroModel>
{

    /**
     * Created once in the constructor and reused for every fetch; onActivityResult changes its
     * fields in place.
     */
    private final BaseRapportiLavoroViewModel mViewModel;
    /**
     * Final and mutated in place, so each request carries the period and type chosen last, not a
     * fresh set.
     */
    private final TWRichiestaRapportiLavoroModel filters;
    /**
     * Also used by RapportiLavoroListFragment when it starts and checks the same search dialog.
     */
    protected static final int REQUEST_CODE_FILTERS = 201;
    private CancellableModelCallback<TWRispostaRapportiLavoroModel> cancellableModelCallback;
    /**
     * Static, so every instance shares it and the latest response carrying periods overwrites it;
     * it stays null until such a response arrives.
     */
    private static ArrayList<TWContrattoPeriodoModel> periodi;
    /**
     * Rebuilt from scratch on each response, keyed by TipologiaContrattuale; each value starts
     * with a header item.
     */
    private HashMap<Integer, ArrayList<TWContrattoTipologiaModel>> sezioniContratti;
    /**
     * Holds the display name for each section key, taken from the first contract seen with that
     * type.
     */
    private HashMap<Integer, String> nomeSezioniContratti;
    private String meseFilter;
    private int annoFilter;
    /**
     * The value -1 means no period was chosen; onActivityResult can also set 0, which is treated
     * the same way.
     */
    private int periodoFilter;
    private int typeFilter;
    private String periodoFilterString;
    private String typeFilterString;
    /**
     * Set only in onActivityResult; onResponse reads it to decide whether to show the result
     * count.
     */
    private boolean filtered;

    public RapportiLavoroHeaderListFragment()
    {
        mViewModel = BaseRapportiLavoroViewModel.newInstance(getActivity());
        filters = initFilters();
        meseFilter = "";
        annoFilter = -1;
        periodoFilter = -1;
        typeFilter = -1;
        periodoFilterString = "";
        typeFilterString = "";
        filtered = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_rapportiLavoro));
    }

    @Override
    public void onPause()
    {
        // Cancelled before the base pause so a response still in flight is not handed to a paused
        // fragment.
        cancelLoadingCallback();
        super.onPause();
    }

    private void cancelLoadingCallback()
    {
        // The field is cleared after cancelling, so a second call does nothing.
        if (cancellableModelCallback != null)
        {
            cancellableModelCallback.cancel();
            cancellableModelCallback = null;
        }
    }

    @Override
    protected void startLoadData()
    {
        // Each load gets its own callback, and cancelLoadingCallback can cancel only the one
        // stored here.
        cancellableModelCallback = CancellableModelCallback.create(this);
        showListLoading();
        mViewModel.fetchData(filters, cancellableModelCallback);
    }

    private TWRichiestaRapportiLavoroModel initFilters()
    {
        return new TWRichiestaRapportiLavoroModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(getString(R.string.search_rapportilavoro));
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSerchDialog();
            }
        });
    }

    private void showSerchDialog()
    {
        Intent intent = new Intent(getActivity(), RapportiLavoroSearchDialog.class);
        // Each value is passed only when meaningful: ids must be positive and strings non-null.
        // After a reset, for example, typeFilter is -1, so the dialog gets no "keyboardType"
        // extra.
        if(typeFilterString != null)
            intent.putExtra("type_string", typeFilterString);
        if(typeFilter > 0)
            intent.putExtra("keyboardType", typeFilter);
        if(periodoFilter > 0)
            intent.putExtra("period", periodoFilter);
        if(periodoFilterString != null)
            intent.putExtra("period_string", periodoFilterString);
        startActivityForResult(intent, REQUEST_CODE_FILTERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_FILTERS && resultCode == Activity.RESULT_OK && filters != null && data != null)
        {
            // A missing period reads as 0 and a missing type as -1; the checks below treat both as
            // "no selection".
            periodoFilter = data.getIntExtra("period", 0);
            periodoFilterString = data.getStringExtra("period_string");
            typeFilter = data.getIntExtra("keyboardType", -1);
            typeFilterString = data.getStringExtra("type_string");
            buildStringButtonFilter();
            // A type that is not positive is stored as -1. For example, the dialog returning
            // period 0 and type 5 gives IdPeriodo 0, TipologiaContrattuale 5 and filtered true.
            if (typeFilter > 0)
                filters.TipologiaContrattuale = typeFilter;
            else
                filters.TipologiaContrattuale = -1;

            if (periodoFilter > 0)
                filters.IdPeriodo = periodoFilter;
            else
                filters.IdPeriodo = 0;

            // The data is reloaded in both branches; clearing the filter also resets TipoSelezione
            // to null.
            if (filters.IdPeriodo > 0 || filters.TipologiaContrattuale > 0)
            {
                filtered = true;
                startLoadData();
            }
            else
            {
                filters.IdPeriodo = 0;
                filters.TipoSelezione = null;
                filtered = false;
                startLoadData();
            }
        }
    }

    /**
     * Builds the button label with the type first and then the period. Type T with period P gives
     * "T - P", only P gives "P", and with neither the default search text is restored.
     */
    private void buildStringButtonFilter()
    {
        String stringPeriodo = "";
        if(typeFilterString != null && !typeFilterString.isEmpty())
            if(stringPeriodo.isEmpty())
                stringPeriodo = typeFilterString;
        if(periodoFilterString != null && !periodoFilterString.isEmpty())
        {
            if(stringPeriodo.isEmpty())
                stringPeriodo = periodoFilterString;
            else
                stringPeriodo += " - " + periodoFilterString;
        }
        if(stringPeriodo.isEmpty())
            stringPeriodo = getString(R.string.search_rapportilavoro);
        searchButton.setText(stringPeriodo);
    }

    @Override
    protected void setEmptyResult(RelativeLayout empty)
    {
        ImageView image = (ImageView) empty.findViewById(R.id.image_empty);
        // Sets the image and message of the empty-state layout that the base class supplies.
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.briefcase_empty));
        TextView text = (TextView) empty.findViewById(R.id.text_empty);
        text.setText(getString(R.string.rapportilavoro_empty));
    }

    @Override
    protected int getItemDetailId(TWContrattoTipologiaModel item)
    {
        // The id that identifies a row's detail is the employee contract id, not the contract
        // type.
        return item.IdContrattoDipendente;
    }

    @Override
    protected int getListItemLayout()
    {
        return R.layout.list_item_rapportilavoro;
    }

    @Override
    public void onResponse(TWRispostaRapportiLavoroModel response)
    {
        // A response that arrives while the fragment is not visible is ignored entirely, including
        // hiding the loading indicator.
        if (isVisible())
        {
            hideListLoading();
            if (response.Dati != null)
            {
                if(response.Dati.contrattoDipendente != null)
                {
                    // The list shown holds both header rows and contracts, built from the raw
                    // response list.
                    setItems(splitContratti((ArrayList) (response.Dati.contrattoDipendente)));
                    // The count uses the contracts in the response and leaves out header rows.
                    // Three contracts of two types make five rows, but the text reads "3 rapporti
                    // trovati".
                    if (!response.Dati.contrattoDipendente.isEmpty())
                    {
                        if (filtered)
                        {
                            resultsNum.setVisibility(View.VISIBLE);
                            resultsNum.setText(response.Dati.contrattoDipendente.size() + " rapporti trovati");
                        }
                        else
                            resultsNum.setVisibility(View.GONE);
                    }
                    else
                    {
                        // An empty result shows this message whether or not a filter is active.
                        resultsNum.setVisibility(View.VISIBLE);
                        resultsNum.setText("Nessun rapporto trovato");
                    }
                }
                // When the response has no periods, the periods stored earlier stay as they are.
                if(response.Dati.Periodi != null)
                    createListPeriodi(response.Dati.Periodi);
            }
        }
    }

    private void createListPeriodi(List<TWContrattoPeriodoModel> periodiResponse)
    {
        // The cast keeps the response's own list object, and it throws ClassCastException if that
        // list is not an ArrayList.
        periodi = (ArrayList) periodiResponse;
    }

    public static ArrayList<TWContrattoPeriodoModel> getListPeriodi()
    {
        return periodi;
    }

    /**
     * Groups contracts by TipologiaContrattuale while keeping their input order within each group.
     * Types [2, 1, 2] for contracts a, b, c give {2: [a, c], 1: [b]}. The order of the sections
     * follows HashMap key iteration, not the input order.
     */
    private ArrayList<TWContrattoTipologiaModel> splitContratti(ArrayList<TWContrattoTipologiaModel> items)
    {
        ArrayList<TWContrattoTipologiaModel> listHeader = new ArrayList<>();
        sezioniContratti = new HashMap();
        nomeSezioniContratti = new HashMap();
        for (TWContrattoTipologiaModel item : items)
        {
            int key = item.TipologiaContrattuale;
            if (sezioniContratti.containsKey(key))
            {
                sezioniContratti.get(key).add(item);
            }
            else
            {
                ArrayList<TWContrattoTipologiaModel> lisForKey = new ArrayList<>();
                lisForKey.add(item);
                sezioniContratti.put(key, lisForKey);
                // The section name is stored only when a type is first seen, so later descriptions
                // for the same type are ignored.
                nomeSezioniContratti.put(key, item.TipologiaContrattualeDesc);
            }
        }

        // Each section starts with a header item carrying the section name
        for (int sezione : sezioniContratti.keySet())
        {
            String nomeSezione = nomeSezioniContratti.get(sezione);
            ArrayList<TWContrattoTipologiaModel> list = sezioniContratti.get(sezione);
            // The header is inserted into the list stored in sezioniContratti, so that map ends up
            // holding headers too.
            list.add(0, TWContrattoTipologiaModel.newHeader(nomeSezione));
            listHeader.addAll(list);
        }
        return listHeader;
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View convertView)
    {
            return new ContrattiItemViewHolder(convertView);
    }

    @Override
    protected void fillView(TWContrattoTipologiaModel model, ItemViewHolder viewHolder, int position)
    {
        // Header rows are skipped here, so only contract rows get title, company and dates.
        if(!model.isHeader()) {
        ContrattiItemViewHolder vh = (ContrattiItemViewHolder) viewHolder;

        vh.textViewTitle.setText(model.LabelContratto);
        vh.textViewSubtitle.setText(model.AziendaUtilizzatrice);

            // The dates read "dal <start>", with " al <end>" added only when FineRapportoEff is
            // set; an open contract shows just its start.
            StringBuilder sb = new StringBuilder(String.format("dal %s", DateUtils.toShortDateString(model.DataInizio)));
            if (model.FineRapportoEff != null) {
                sb.append(String.format(" al %s", DateUtils.toShortDateString(model.FineRapportoEff)));
            }
            vh.textViewInfo.setText(sb.toString());
        }
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(View convertView)
    {
        return new ContrattiHeaderViewHolder(convertView);
    }

    @Override
    protected void fillViewHeader(String headerTitle, HeaderViewHolder viewHolder)
    {
        ContrattiHeaderViewHolder vh = (ContrattiHeaderViewHolder) viewHolder;
        vh.header.setText(headerTitle);
    }

    /**
     * Looks up the two title lines from the platform ids text1 and text2, plus text3 and the
     * unread icon from the app layout.
     */
    public class ContrattiItemViewHolder extends ItemViewHolder
    {

        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;
        public final TextView textViewInfo;
        public final View iconUnread;

        public ContrattiItemViewHolder(View view)
        {
            this.view = view;
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
            textViewInfo = (TextView) view.findViewById(R.id.text3);
            iconUnread = view.findViewById(R.id.icon_unread);
        }
    }

    /**
     * Holds the TextView that fillViewHeader fills with the section name.
     */
    public class ContrattiHeaderViewHolder extends HeaderViewHolder
    {

        public final View view;
        public final TextView header;

        public ContrattiHeaderViewHolder(View view)
        {
            this.view = view;
            header = (TextView) view.findViewById(R.id.header);
        }
    }
}
