/*
 * Shows a contract's extension entries as a list, one row per entry with its end date and, when
 * present, its reason. The base list fragment drives the rows. It asks this class for the Gson
 * list type, the row layout and a holder for each row view, then calls fillView for each bound
 * item. setItems chooses between showing the rows and showing an empty-state layout.
 */
package it.daldelin.worker.ui.contratti;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioProrogheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.BaseListFragment;

import java.lang.reflect.Type;
import java.util.List;

public class RapportiLavoroProrogheListFragment extends BaseListFragment<TWContrattoDipendenteDettaglioProrogheModel, BaseFragment, BaseDetailActivity> {

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the List element type at runtime, which Gson
        // needs to build model objects rather than generic maps.
        return new TypeToken<List<TWContrattoDipendenteDettaglioProrogheModel>>() {
        }.getType();
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.layout_item_rapportilavoro_dettaglio;
    }

    @Override
    protected void startLoadData() {
    }

    @Override
    protected void fillView(TWContrattoDipendenteDettaglioProrogheModel item, ViewHolder viewHolder, int position) {
        // The cast holds because createViewHolder always builds a ProrogheViewHolder.
        ProrogheViewHolder prorogheViewHolder = (ProrogheViewHolder) viewHolder;

        prorogheViewHolder.textViewTitle.setText("Fino al " + DateUtils.toSmartDateString(item.DataFineProroga));

        // Skips null, empty and the literal text "null", so a reason stored as the string "null"
        // never shows as "Motivo: null".
        if (item.Motivo != null && !item.Motivo.isEmpty() && !item.Motivo.equals("null")) {
            prorogheViewHolder.textViewSubtitle.setText("Motivo: " + item.Motivo);
        }
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new ProrogheViewHolder(v);
    }

    @Override
    public void setItems(List<TWContrattoDipendenteDettaglioProrogheModel> items, boolean appendIfNotEmpty) {
        // The loading indicator is hidden before branching, so an empty result does not leave the
        // spinner over the empty layout.
        hideListLoading();

        if (items.size() > 0) {
            super.setItems(items, appendIfNotEmpty);
        } else {
            setEmptyLayout(R.drawable.briefcase_empty, getString(R.string.rapportilavoro_empty_proroghe));
            showEmptyLayout(true);
        }
    }

    public class ProrogheViewHolder extends ViewHolder {

        public View view;
        public TextView textViewTitle;
        public TextView textViewSubtitle;

        public ProrogheViewHolder(View v) {
            textViewTitle = (TextView) v.findViewById(R.id.title_contratti);
            textViewSubtitle = (TextView) v.findViewById(R.id.subtitle_contratti);
        }

    }
}
