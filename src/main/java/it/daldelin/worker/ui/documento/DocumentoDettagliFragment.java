/*
 * Lists details of the document held by the host DocumentoActivity in a ListView whose rows cannot
 * be clicked, in three sections: summaries, access records and signatures, each under a header
 * row. On every start a new adapter is built from the current document model. Each row is an Item,
 * which pairs a label and a detail with an ItemType. The ItemType's layout decides both the
 * inflated view and the view type used for recycling.
 */
package it.daldelin.worker.ui.documento;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWDocumentoAccessoModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmaItemModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmeModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoSummaryItemModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentoDettagliFragment extends BaseFragment {


    /**
     * The arguments bundle stays empty; the data comes from the host activity, not from arguments.
     */
    public static DocumentoDettagliFragment newInstance() {
        Bundle args = new Bundle();
        DocumentoDettagliFragment fragment = new DocumentoDettagliFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentoDettagliFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documento_dettagli, container, false);
    }

    private TWDocumentoModel getDocumento() {
        // Works only inside DocumentoActivity; any other host throws ClassCastException.
        return ((DocumentoActivity) getActivity()).getDocumento();
    }

    @Override
    public void onStart() {
        super.onStart();
        ListView detailList = (ListView) getView().findViewById(android.R.id.list);
        // The adapter reads the model's fields directly, so this needs a loaded document; before it
        // has arrived the list stays empty. The list is rebuilt on every start.
        if (getDocumento() == null) return;
        ListAdapter adapter = DocumentDetailAdapter.create(getActivity(), getDocumento());
        detailList.setAdapter(adapter);
    }

    /**
     * Maps each kind of row to a layout; kinds that share a layout also share a view type, so a
     * recycled row always has the right views.
     */
    private enum ItemType {
        HEADER(R.layout.item_documento_detail_header),
        SUMMARY_ITEM(R.layout.item_documento_detail_item),
        ACCESSO(R.layout.item_documento_detail_item),
        FIRMA(R.layout.item_documento_detail_item),
        ;

        /**
         * Every constant holds the same list; the position of a layout in it is the view type, so
         * the header is 0 and the other kinds are 1.
         */
        private final List<Integer> knownViewTypes;
        public final int layoutId;

        ItemType(int layoutId) {
            knownViewTypes = Arrays.asList(
                    R.layout.item_documento_detail_header,
                    R.layout.item_documento_detail_item
            );

            this.layoutId = layoutId;
        }

        /**
         * Example: FIRMA uses item_documento_detail_item, at index 1, so it returns 1. Any layout
         * added to the list must also raise getViewTypeCount.
         */
        public int getViewType() {
            return knownViewTypes.indexOf(layoutId);
        }
    }

    private static class Item {
        String label;
        String detail;

        ItemType itemType;

        public int getViewType() {
            return itemType.getViewType();
        }

        /**
         * Header rows carry only a label; detail stays null.
         */
        static Item create(Context ctx, String header) {
            Item item = new Item();
            item.label = header;
            item.itemType = ItemType.HEADER;
            return item;
        }

        static Item create(Context ctx, TWDocumentoSummaryItemModel model) {
            Item item = new Item();
            item.label = model.Label;
            item.detail = model.Testo;
            item.itemType = ItemType.SUMMARY_ITEM;
            return item;
        }

        static Item create(Context ctx, TWDocumentoAccessoModel model) {
            Item item = new Item();
            // The label combines the formatted access time with the access mode; the user who
            // accessed the document goes in the detail line.
            item.label = DateUtils.toDateTimeString(model.AccessTime) + " - " + model.ModoDiAccesso;
            item.detail = model.Utente;
            item.itemType = ItemType.ACCESSO;
            return item;
        }

        static Item create(Context ctx, TWDocumentoFirmeModel firmeModel, TWDocumentoFirmaItemModel model) {
            Item item = new Item();
            // The signer's name is the label and the signature note is the detail.
            item.label = model.Firmatario;
            item.detail = model.Nota;
            item.itemType = ItemType.FIRMA;
            return item;
        }

        public void popolate(View v)  {
            TextView labelView = (TextView) v.findViewById(R.id.label);
            labelView.setText(label);

            // The header layout is not given a detail view here, so only non-header rows set one.
            if (ItemType.HEADER != itemType) {
                TextView detailView = (TextView) v.findViewById(R.id.detail);
                detailView.setText(detail);
            }
        }
    }

    private static class DocumentDetailAdapter extends BaseAdapter {
        final ArrayList<Item> items = new ArrayList<Item>();

        private void addItem(Item item) {
            items.add(item);
        }

        /**
         * All three headers are always added, even when their lists are null or empty; for
         * example, 2 summaries, no access records and 1 signature give 3 + 2 + 0 + 1 = 6 rows.
         */
        public static DocumentDetailAdapter create(Context ctx, TWDocumentoModel documentoModel) {
            DocumentDetailAdapter adapter = new DocumentDetailAdapter();
            adapter.addItem(Item.create(ctx, ctx.getString(R.string.documento_dettaglio_header_summary)));
            if (documentoModel.Summaries != null) {
                for (TWDocumentoSummaryItemModel itemModel : documentoModel.Summaries) {
                    adapter.addItem(Item.create(ctx, itemModel));
                }
            }

            adapter.addItem(Item.create(ctx, ctx.getString(R.string.documento_dettaglio_header_accesso)));
            if (documentoModel.AccessiDocumento != null) {
                for (TWDocumentoAccessoModel itemModel : documentoModel.AccessiDocumento) {
                    adapter.addItem(Item.create(ctx, itemModel));
                }
            }

            adapter.addItem(Item.create(ctx, ctx.getString(R.string.documento_dettaglio_header_firma)));
            if (documentoModel.Firma != null && documentoModel.Firma.FirmeList != null) {
                for (TWDocumentoFirmaItemModel itemModel : documentoModel.Firma.FirmeList) {
                    adapter.addItem(Item.create(ctx, documentoModel.Firma, itemModel));
                }
            }
            return adapter;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Item item = items.get(position);
            return item.getViewType();
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct indices that ItemType.getViewType returns.
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so none can be selected or clicked.
            return false;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = (Item) getItem(position);

            View v = convertView;
            // A recycled view always comes from a row of the same view type, so its layout already
            // matches item.itemType.layoutId.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
                // Inflating without a parent means the layout parameters of the XML root are not
                // applied.
                v = mInflater.inflate(item.itemType.layoutId, null);
            }

            item.popolate(v);

            return v;
        }
    }
}
