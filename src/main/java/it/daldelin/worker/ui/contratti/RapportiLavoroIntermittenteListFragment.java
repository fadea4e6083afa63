/*
 * Lists the calls of an intermittent contract as rows showing the period, the hours or place, and
 * an optional note. The fragment never fetches anything: startLoadData is left empty, so rows come
 * only through setItems. An empty list shows the intermittent-specific empty layout instead of
 * rows. getListType gives the Gson runtime type of the item list.
 */
package it.daldelin.worker.ui.contratti;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioIntermittenteChiamateModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.BaseListFragment;

import java.lang.reflect.Type;
import java.util.List;

public class RapportiLavoroIntermittenteListFragment extends BaseListFragment<TWContrattoDipendenteDettaglioIntermittenteChiamateModel, BaseFragment, BaseDetailActivity>
{
    @Override
    protected Type getListType()
    {
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // List.class would lose.
        return new TypeToken<List<TWContrattoDipendenteDettaglioIntermittenteChiamateModel>>(){}.getType();
    }

    @Override
    protected int getListItemLayout()
    {
        return R.layout.layout_item_rapportilavoro_dettaglio;
    }

    @Override
    protected void fillView(TWContrattoDipendenteDettaglioIntermittenteChiamateModel model, ViewHolder viewHolder, int position)
    {
        IntermittenteViewHolder vh = (IntermittenteViewHolder)viewHolder;
        String periodo = "Dal " + DateUtils.toShortDateString(model.DataDa) + " al " + DateUtils.toShortDateString(model.DataA);
        // With a place, hours go into the title and the place into the subtitle, for example "Dal
        // A al B (Ore: 8)" and "Luogo: X". Without a place, the title shows only the period and
        // the subtitle shows "Ore: 8".
        if(model.LuogoLavoro != null && !model.LuogoLavoro.isEmpty())
        {
            periodo = periodo+ " (Ore: " + String.valueOf(model.TotaleOre) + ")";
            vh.textViewTitle.setText(periodo);            vh.textViewSubtitle.setText("Luogo: "+model.LuogoLavoro);

        }
        else
        {
            vh.textViewTitle.setText(periodo);
            vh.textViewSubtitle.setText("Ore: " + model.TotaleOre);
        }
        // A row without a note is cleared, since it may be recycled from one that showed a note.
        if (model.Note != null && !model.Note.isEmpty())
            vh.note.setText(model.Note);
        else
            vh.note.setText("");
    }

    @Override
    protected ViewHolder createViewHolder(View view)
    {
        return new IntermittenteViewHolder(view);
    }

    @Override
    protected void startLoadData()
    {
        // OVERRIDE methods to NOT LOAD DATA
    }

    @Override
    public void setItems(List<TWContrattoDipendenteDettaglioIntermittenteChiamateModel> items, boolean appendIfNotEmpty)
    {
        // An empty list never reaches the base class; the empty layout is configured and shown
        // instead.
        if(items.size()>0)
            super.setItems(items, appendIfNotEmpty);
        else
        {
            setEmptyLayout(R.drawable.briefcase_empty, getString(R.string.rapportilavoro_empty_intermittenti));
            showEmptyLayout(true);
        }
    }

    public class IntermittenteViewHolder extends ViewHolder
    {
        public View view;
        public TextView textViewTitle;
        public TextView textViewSubtitle;
        public TextView note;

        /**
         * Every new holder makes the title bold at size 13, so all rows share that style.
         */
        public IntermittenteViewHolder(View v)
        {
            textViewTitle = (TextView) v.findViewById(R.id.title_contratti);
            textViewTitle.setTextSize(13);
            textViewTitle.setTypeface(null, Typeface.BOLD);
            textViewSubtitle = (TextView) v.findViewById(R.id.subtitle_contratti);
            note = (TextView) v.findViewById(R.id.data_contratti);
        }
    }
}
