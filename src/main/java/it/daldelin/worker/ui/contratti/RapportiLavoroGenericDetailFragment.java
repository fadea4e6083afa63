/*
 * Shows the general data of a work relationship as a list of label/value rows that cannot be
 * clicked, plus a button that opens TimbratoreActivity with the company id and name. getInstance
 * stores the contract typology in the arguments, onCreate reads it back, and onCreateView binds
 * the list, progress bar and button. popolate, called with the fetched data, must come after
 * onCreateView because it uses those views. It hides the progress bar, rebuilds the rows through
 * createList and hands them to the inner adapter. The data is kept for the button's click handler.
 */
package it.daldelin.worker.ui.contratti;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioDatiGeneraliModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.timbratore.TimbratoreActivity;
import it.daldelin.worker.ui.util.NavigationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RapportiLavoroGenericDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which getInstance stores the contract typology.
     */
    private static final String ARG_INFO_CONTRATTO = "ID_CONTRATTO";
    /**
     * Typology read from the arguments in onCreate; the values 1 and 2 add contract-specific rows
     * in createList.
     */
    int tipologiaContrattuale;
    private TextView tipoContratto;
    private TextView azienda;
    private TextView luogo;
    private TextView profilo;
    private Button timbraButton;
    ListView genericList;
    private ProgressBar load;
    /**
     * Rows rebuilt by each createList call; the adapter reads this same list.
     */
    ArrayList<RapportiLavoroLayoutGenericItem> items;
    RapportiLavoroGenericAdapter adapter;
    /**
     * Kept from the last popolate call so a later button click can read it.
     */
    private TWContrattoDipendenteDettaglioDatiGeneraliModel datiGenerali;


    public RapportiLavoroGenericDetailFragment() {
        this.tipologiaContrattuale = tipologiaContrattuale;
    }

    /**
     * The tab fragment passes TipologiaContrattuale here, and createList compares it with 1 and 2.
     * Keeping it in the arguments lets it survive fragment recreation.
     */
    public static RapportiLavoroGenericDetailFragment getInstance(int tipologiaContrattuale){
        RapportiLavoroGenericDetailFragment fragment = new RapportiLavoroGenericDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_INFO_CONTRATTO, tipologiaContrattuale);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, which createList treats like any typology
        // without extra rows.
        tipologiaContrattuale = getArguments().getInt(ARG_INFO_CONTRATTO);
    }

    /**
     * Requires onCreateView to have run, since genericList, load and timbraButton are set there.
     * When createList yields no rows, no adapter is set. A true timbriAbilitati shows the button;
     * false leaves its visibility as it was.
     */
    public void popolate (TWContrattoDipendenteDettaglioDatiGeneraliModel datiGenerali, boolean timbriAbilitati){

        showLoading(false);

        this.datiGenerali = datiGenerali;

        createList(datiGenerali);

        if(items.size() > 0 && items != null) {
            adapter = new RapportiLavoroGenericAdapter(getContext(), R.layout.item_rapportilavoro_generic, items);
            genericList.setAdapter(adapter);
            // A null divider removes the separator lines between rows.
            genericList.setDivider(null);
        }

        if (timbriAbilitati){
            timbraButton.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_generic_detail_contratti, container, false);

        genericList = (ListView)v.findViewById(R.id.rapportilavoro_listadettaglio);
        load = (ProgressBar)v.findViewById(R.id.progressBar);
        timbraButton = (Button)v.findViewById(R.id.apply);
        timbraButton.setOnClickListener(this);

        return v;
    }


    /**
     * GONE rather than INVISIBLE, so the bar also gives up its space in the layout.
     */
    private void showLoading(boolean show){
        if(show)
            load.setVisibility(View.VISIBLE);
        else
            load.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Sends IdAziendaUtilizzatrice under "id_azienda" and RagioneSociale under "azienda",
        // taken from the data stored by popolate.
        if (v == timbraButton){
            Bundle arguments = new Bundle();
            arguments.putSerializable("id_azienda",this.datiGenerali.IdAziendaUtilizzatrice);
            arguments.putSerializable("azienda",this.datiGenerali.RagioneSociale);
            NavigationManager.get().navigate(getContext(), TimbratoreActivity.class, arguments);
        }
    }

    /**
     * A row is added only when its value is present: non-null and non-empty for strings, non-null
     * for dates. The order is profile and INAIL, then for typologies 1 and 2 contract number, CCNL
     * and level, then company, address, start date, end date and contract type. With every field
     * filled, typology 1 gives 10 rows, typology 2 gives 9 (no contract number) and typology 3
     * gives 7.
     */
    private void createList(TWContrattoDipendenteDettaglioDatiGeneraliModel datiGenerali){
        // Labels
        items = new ArrayList<RapportiLavoroLayoutGenericItem>();

        // Two-digit day and month, four-digit year, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        RapportiLavoroLayoutGenericItem PROFILO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_profilo);
        RapportiLavoroLayoutGenericItem AZIENDA = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_azienda);
        RapportiLavoroLayoutGenericItem INAIL = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_inail);
        RapportiLavoroLayoutGenericItem DATA_INIZIO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_data_inizio);
        RapportiLavoroLayoutGenericItem DATA_FINE = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_data_fine);
        RapportiLavoroLayoutGenericItem LUOGO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_luogo);
        RapportiLavoroLayoutGenericItem TIPO_CONTRATTO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_contratto);


        if(datiGenerali.Profilo != null && !datiGenerali.Profilo.isEmpty()){
            PROFILO.setTitle(datiGenerali.Profilo);
            items.add(PROFILO);
        }

        if(datiGenerali.DescrizioneInailcompleta != null && !datiGenerali.DescrizioneInailcompleta.isEmpty()){
            INAIL.setTitle(datiGenerali.DescrizioneInailcompleta);
            items.add(INAIL);
        }

        if (tipologiaContrattuale == 2||tipologiaContrattuale == 1){
            RapportiLavoroLayoutGenericItem NUMERO_CONTRATTO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_numero_contratto);
            RapportiLavoroLayoutGenericItem LIVELLO = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_livello);
            RapportiLavoroLayoutGenericItem CCNL = new RapportiLavoroLayoutGenericItem(R.string.rapportilavoro_dettaglio_ccnl);

            // Although the block also admits typology 2, the contract number row appears for
            // typology 1 only.
            if(datiGenerali.NumeroContratto != null && !datiGenerali.NumeroContratto.isEmpty() && tipologiaContrattuale == 1){
                NUMERO_CONTRATTO.setTitle(datiGenerali.NumeroContratto);
                items.add(NUMERO_CONTRATTO);
            }

            if(datiGenerali.CCNLDescrizione != null && !datiGenerali.CCNLDescrizione.isEmpty()){
                CCNL.setTitle(datiGenerali.CCNLDescrizione);
                items.add(CCNL);
            }

            if(datiGenerali.LivelloDescrizione != null && !datiGenerali.LivelloDescrizione.isEmpty()){
                LIVELLO.setTitle(datiGenerali.LivelloDescrizione);
                items.add(LIVELLO);
            }

        }

        if(datiGenerali.RagioneSociale != null && !datiGenerali.RagioneSociale.isEmpty()){
            AZIENDA.setTitle(datiGenerali.RagioneSociale);
            items.add(AZIENDA);
        }

        if(datiGenerali.Indirizzo != null && !datiGenerali.Indirizzo.isEmpty()) {
            LUOGO.setTitle(datiGenerali.Indirizzo);
            items.add(LUOGO);
        }

        // Date rows only need a non-null value; a null FineRapportoEff simply drops the end-date
        // row.
        if(datiGenerali.DataInizio != null){
            String date = dateFormat.format(datiGenerali.DataInizio);
            DATA_INIZIO.setTitle(date);
            items.add(DATA_INIZIO);
        }
        if(datiGenerali.FineRapportoEff != null){
            String date =dateFormat.format(datiGenerali.FineRapportoEff);
            DATA_FINE.setTitle(date);
            items.add(DATA_FINE);
        }
        if(datiGenerali.ContrattoTipoDescrizione != null && !datiGenerali.ContrattoTipoDescrizione.isEmpty()){
            TIPO_CONTRATTO.setTitle(datiGenerali.ContrattoTipoDescrizione);
            items.add(TIPO_CONTRATTO);
        }

    }


    /**
     * Read-only adapter over the rows built by createList; row ids are just positions.
     */
    private class RapportiLavoroGenericAdapter extends BaseAdapter {
        private int layoutResourceId;

        private Context context;
        private ArrayList<RapportiLavoroLayoutGenericItem> items;

        public RapportiLavoroGenericAdapter(Context context, int layoutResourceId,
                                                      ArrayList<RapportiLavoroLayoutGenericItem> items) {
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list offers one and inflates a row only otherwise; the cast
         * requires the context passed from popolate to be an Activity.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;

            RapportiLavoroLayoutGenericItem item = items.get(position);
            if (row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }

            TextView label = (TextView)row.findViewById(R.id.rapportilavoro_label);
            // The label text comes from the string resource in idLabelTitle, resolved through the
            // enclosing fragment's getString; the value is the title set in createList.
            label.setText(getString(item.idLabelTitle));

            TextView title = (TextView)row.findViewById(R.id.rapportilavoro_title);
            title.setText(item.title);

            return row;

        }

        /**
         * Every row is disabled, so the list gives no selection feedback and delivers no item
         * clicks.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }


}
