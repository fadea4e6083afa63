/*
 * Lists voucher movements, one row per movement showing its type and quantity, its agent and its
 * insertion date and time. As each row is bound, fillView records for that position whether the
 * movement has an encoded voucher id, and shows the arrow only when it does. onListItemClick
 * checks that record and passes the click to the base list fragment only for such rows. An empty
 * or null list shows an empty-state layout instead.
 */
package it.daldelin.worker.ui.contratti;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.documento.DocumentoViewerTabsFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RapportiLavoroVoucherListFragment extends BaseListFragment<TWAziendaSasMovimentiGetListByIdCTPModel, DocumentoViewerTabsFragment, DocumentoActivity> {

    /**
     * Maps each list position to whether it is clickable, filled in as rows are bound. A position
     * that was never bound has no entry.
     */
    private Map<Integer, Boolean> mapClickables = new HashMap<>();

    @Override
    protected Type getListType() {
        return new TypeToken<List<TWAziendaSasMovimentiGetListByIdCTPModel>>() {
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
    protected void fillView(TWAziendaSasMovimentiGetListByIdCTPModel item, ViewHolder viewHolder, int position) {
        VoucherViewHolder voucherViewHolder = (VoucherViewHolder) viewHolder;

        // The quantity is appended after the movement type with a space, e.g. type T and QTA 5
        // give "T 5".
        voucherViewHolder.textViewTitle.setText(item.TipoMovimento + " " + String.valueOf(item.QTA));
        voucherViewHolder.textViewSubtitle.setText("Azienda: "+item.Agente);
        voucherViewHolder.data.setText("Data: "+DateUtils.toSmartDateTimeString(item.DateINS));

        boolean clickable;
        // A row is clickable only when the encoded voucher id is non-empty. TextUtils.isEmpty also
        // treats null as empty.
        if (!TextUtils.isEmpty(item.IdWFVoucherDipEnc)){
            clickable = true;
        } else {
            clickable = false;
        }
        voucherViewHolder.arrow.setVisibility(clickable ? View.VISIBLE : View.GONE);
        // Stored per position so that onListItemClick can decide without reaching back to the
        // item.
        mapClickables.put(position, clickable);
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new VoucherViewHolder(v);
    }

    @Override
    public void setItems(List<TWAziendaSasMovimentiGetListByIdCTPModel> items, boolean appendIfNotEmpty) {
        // Null and empty lists both show the voucher empty state instead of reaching the base
        // setItems.
        if (items != null && items.size() > 0) {
            super.setItems(items, appendIfNotEmpty);
        } else {
            setEmptyLayout(R.drawable.briefcase_empty, getString(R.string.rapportilavoro_empty_voucher));
            showEmptyLayout(true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks on positions with no entry, or with an entry of false, are dropped without
        // feedback. Only an entry of true forwards the click to the base handler.
        if(mapClickables.containsKey(position)) {
            if (Boolean.TRUE.equals(mapClickables.get(position)))
                super.onListItemClick(l, v, position, id);
        }
    }

    public class VoucherViewHolder extends ViewHolder {

        public View view;
        public TextView textViewTitle;
        public TextView textViewSubtitle;
        public TextView data;
        public ImageView arrow;

        /**
         * Looks up the four row views in the shared contract detail layout, including the arrow
         * that fillView shows for clickable rows.
         */
        public VoucherViewHolder(View v) {
            textViewTitle = (TextView) v.findViewById(R.id.title_contratti);
            textViewSubtitle = (TextView) v.findViewById(R.id.subtitle_contratti);
            data = (TextView) v.findViewById(R.id.data_contratti);
            arrow = (ImageView) v.findViewById(R.id.arrow_contrattti_dettaglio);
        }

    }
}
