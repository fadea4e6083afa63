/*
 * Shows the worker's contracts as a flat list that can be refreshed, with no grouping. The search
 * button opens RapportiLavoroSearchDialog with the current year, month and type. onActivityResult
 * stores the result, relabels the button, writes Periodo and TipologiaContrattuale into the
 * filters object and reloads through startLoadData. onResponse replaces mItems and mAdapter with
 * the returned contracts. onPause cancels the callback that is still pending.
 */
package it.daldelin.worker.ui.contratti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWContrattoTipologiaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.contratti.BaseRapportiLavoroViewModel;

import java.lang.reflect.Type;
import java.util.List;

public class RapportiLavoroListFragment extends BaseListRefreshFragment<TWContrattoTipologiaModel, BaseFragment, BaseActivity> implements ViewModelCallbacks<TWRispostaRapportiLavoroModel>
{
    private final BaseRapportiLavoroViewModel mViewModel;
    /**
     * Built once and changed in place by onActivityResult, so every later fetch sends the last
     * chosen period and type.
     */
    private final TWRichiestaRapportiLavoroModel filters ;
    private CancellableModelCallback<TWRispostaRapportiLavoroModel> cancellableModelCallback;
    private String meseFilter;
    private int annoFilter;
    private int typeFilter;
    private String typeFilterString;
    /**
     * Set only in onActivityResult, and read by onResponse to decide whether to show the result
     * count.
     */
    private boolean filtered;

    public RapportiLavoroListFragment()
    {
        mViewModel = BaseRapportiLavoroViewModel.newInstance(getActivity());
        filters = initFilters();
        meseFilter = "";
        annoFilter = -1;
        typeFilter = -1;
        typeFilterString = "";
        filtered = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);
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

    @Override
    protected Type getListType()
    {
        // The anonymous TypeToken subclass keeps the generic element type at runtime.
        return new TypeToken<List<TWContrattoTipologiaModel>>(){}.getType();
    }

    @Override
    protected int getListItemLayout()
    {
        return R.layout.list_item_rapportilavoro;
    }

    @Override
    protected ViewHolder createViewHolder(View view)
    {        return new RapportiLavoroViewHolder(view);
    }

    @Override
    protected void fillView(TWContrattoTipologiaModel model, ViewHolder viewHolder, int position)
    {
        RapportiLavoroViewHolder vh = (RapportiLavoroViewHolder) viewHolder;

        vh.textViewTitle.setText(model.LabelContratto);
        vh.textViewSubtitle.setText(model.AziendaUtilizzatrice);

            // The dates read "dal <start>", with " al <end>" added only when FineRapportoEff is
            // set.
            StringBuilder sb = new StringBuilder(String.format("dal %s", DateUtils.toShortDateString(model.DataInizio)));
            if (model.FineRapportoEff != null)
                sb.append(String.format(" al %s", DateUtils.toShortDateString(model.FineRapportoEff)));

            vh.textViewInfo.setText(sb.toString());

    }

    private TWRichiestaRapportiLavoroModel initFilters()
    {
        return new TWRichiestaRapportiLavoroModel();
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id)
    {
    }

    @Override
    protected void startLoadData()
    {
        // Unlike the grouped fragment, no loading indicator is shown here; onResponse still stops
        // the refresh and hides loading.
        cancellableModelCallback = CancellableModelCallback.create(this);
        mViewModel.fetchData(filters, cancellableModelCallback);
    }

    @Override
    public void onResponse(final TWRispostaRapportiLavoroModel response)
    {
        if (isVisible())
        {
            stopRefresh();
            hideListLoading();
            // The returned list replaces mItems, and a new Adapter is built for it on every
            // response.
            mItems = response.Dati.contrattoDipendente;
            if (mItems != null)
            {
                mAdapter = new Adapter(mActivity, mItems, this);
                if (!mItems.isEmpty())
                {
                    if (filtered)
                    {
                        resultsNum.setVisibility(View.VISIBLE);
                        resultsNum.setText(mItems.size() + " rapporti trovati");
                    }
                    else
                        resultsNum.setVisibility(View.GONE);
                }
                else
                {
                    resultsNum.setVisibility(View.VISIBLE);
                    resultsNum.setText("Nessun rapporto trovato");
                }
            }
            else
                setEmptyFragment(R.drawable.briefcase_empty, mActivity.getString(R.string.rapportilavoro_empty));
        }
    }

    @Override
    public void onPause()
    {
        cancelLoadingCallback();
        super.onPause();
    }

    private void cancelLoadingCallback()
    {
        if (cancellableModelCallback != null)
        {
            cancellableModelCallback.cancel();
            cancellableModelCallback = null;
        }
    }

    @Override
    protected void overrideTransitions()
    {
        // The new screen slides in from the bottom while the current one does not animate.
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    private void showSerchDialog()
    {
        Intent intent = new Intent(getActivity(), RapportiLavoroSearchDialog.class);
        // The year is sent only when positive; the month is sent whenever it is non-null, which
        // includes the initial empty string.
        if (annoFilter > 0)
            intent.putExtra("year", annoFilter);
        if (meseFilter != null)
            intent.putExtra("month", meseFilter);
        if (typeFilterString != null)
            intent.putExtra("type_string", typeFilterString);
        if (typeFilter > 0)
            intent.putExtra("keyboardType", typeFilter);
        // Reuses the grouped fragment's request code so the same check in onActivityResult
        // matches.
        startActivityForResult(intent, RapportiLavoroHeaderListFragment.REQUEST_CODE_FILTERS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RapportiLavoroHeaderListFragment.REQUEST_CODE_FILTERS && resultCode == Activity.RESULT_OK && filters != null && data != null)
        {
            // Here the period is read as a string and stored in filters.Periodo; when it is
            // absent, Periodo becomes "".
            String periodo = data.getStringExtra("period");
            meseFilter = data.getStringExtra("month");
            annoFilter = data.getIntExtra("year", -1);
            typeFilter = data.getIntExtra("keyboardType", -1);
            typeFilterString = data.getStringExtra("type_string");
            buildStringButtonFilter();
            // A type that is not positive is stored as -1. For example, no period with type 3
            // gives Periodo "", TipologiaContrattuale 3 and filtered true.
            if (typeFilter > 0)
                filters.TipologiaContrattuale = typeFilter;
            else
                filters.TipologiaContrattuale = -1;

            if (periodo != null)
                filters.Periodo = periodo;
            else
                filters.Periodo = "";

            // The data is reloaded either way; with no filter set, TipoSelezione is also reset to
            // null.
            if (!filters.Periodo.isEmpty() || filters.TipologiaContrattuale > 0)
            {
                filtered = true;
                startLoadData();
            }
            else
            {
                filters.Periodo = "";
                filters.TipoSelezione = null;
                filtered = false;
                startLoadData();
            }
        }
    }

    /**
     * Builds the button label with the type first and then "month, year". Type T, month M and year
     * Y give "T - M, Y", and with neither set the default search text is restored.
     */
    private void buildStringButtonFilter()
    {
        String stringPeriodo = "";
        if (typeFilterString != null && !typeFilterString.isEmpty())
            if (stringPeriodo.isEmpty())
                stringPeriodo = typeFilterString;
        if (meseFilter != null && !meseFilter.isEmpty())
        {
            if (stringPeriodo.isEmpty())
                stringPeriodo = meseFilter + ", " + annoFilter;
            else
                stringPeriodo += " - " + meseFilter + ", " + annoFilter;
        }
        if (stringPeriodo.isEmpty())
            stringPeriodo = getString(R.string.search_rapportilavoro);
        searchButton.setText(stringPeriodo);
    }

    /**
     * Finds the title views by the platform ids text1 and text2, plus text3 and the unread icon
     * from list_item_rapportilavoro.
     */
    class RapportiLavoroViewHolder extends ViewHolder
    {

        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;
        public final TextView textViewInfo;
        public final View iconUnread;

        public RapportiLavoroViewHolder(View view)
        {
            this.view = view;
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
            textViewInfo = (TextView) view.findViewById(R.id.text3);
            iconUnread = view.findViewById(R.id.icon_unread);
        }
    }
}
