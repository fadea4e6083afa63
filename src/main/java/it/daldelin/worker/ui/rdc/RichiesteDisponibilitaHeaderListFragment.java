/*
 * Plugs availability requests into BaseHeaderListFragment. It supplies the row layout, view
 * holders for header and item rows, how each row is filled, the empty-state image and text, and
 * the slide-in transition. startLoadData is empty, so this class starts no fetch itself.
 * getItemDetailId returns 0 for every item.
 */
package it.daldelin.worker.ui.rdc;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseHeaderListFragment;

public class RichiesteDisponibilitaHeaderListFragment extends BaseHeaderListFragment<TWRichiestaDisponibilitaModel, RichiestaDisponibilitaFragment, RichiestaDisponibilitaActivity>  {

    @Override
    protected void startLoadData() {
        // Left empty: this class starts no data load of its own.
        ;
    }

    @Override
    protected void setEmptyResult(RelativeLayout empty) {
        ImageView image = empty.findViewById(R.id.image_empty);
        image.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.hanshake_empty));

        TextView text = empty.findViewById(R.id.text_empty);
        text.setText(getString(R.string.rdc_elenco_empty));
    }

    @Override
    protected int getItemDetailId(TWRichiestaDisponibilitaModel item) {
        // Every item gives 0. If this reaches RichiestaDisponibilitaActivity as its "id" extra,
        // the activity shows the serialized "detail" instead of fetching.
        return 0;
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_rdc;
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(View convertView) {
        return new RDCHeaderViewHolder(convertView);
    }

    @Override
    protected void fillViewHeader(String headerTitle, HeaderViewHolder viewHolder) {
        RDCHeaderViewHolder vh = (RDCHeaderViewHolder) viewHolder;

        // Header rows show only the title text passed in by the base class.
        vh.header.setText(headerTitle);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View convertView) {
        return new RDCViewHolder(convertView);
    }

    @Override
    protected void fillView(TWRichiestaDisponibilitaModel model, ItemViewHolder viewHolder, int position) {
        RDCViewHolder vh = (RDCViewHolder) viewHolder;

        // Item rows show the campaign title and the place, the same fields
        // RichiesteDisponibilitaListFragment uses.
        vh.textViewTitle.setText(model.TitoloCampagna);
        vh.textViewSubtitle.setText(model.Luogo);
    }

    @Override
    protected void overrideTransitions() {
        // Slides the new screen in from the right; RichiestaDisponibilitaActivity slides out right
        // when leaving.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    public class RDCHeaderViewHolder extends HeaderViewHolder {
        public final View view;
        public final TextView header;

        public RDCHeaderViewHolder(View view) {
            this.view = view;
            header = view.findViewById(R.id.header);
        }
    }

    public class RDCViewHolder extends ItemViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;

        public RDCViewHolder(View view) {
            this.view = view;
            // These ids come from list_item_rdc and must exist in that layout, or findViewById
            // returns null.
            textViewTitle = view.findViewById(R.id.text1);
            textViewSubtitle = view.findViewById(R.id.text3);
        }
    }
}
