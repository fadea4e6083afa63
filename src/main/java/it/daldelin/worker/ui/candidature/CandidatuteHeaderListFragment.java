/*
 * Shows the active candidature as a list with section headers. Header models are drawn with the
 * list_header-style holder, titled by the string the base class passes to fillViewHeader, while
 * every other model gets a title, a subtitle and a state icon. The data is pushed in from outside
 * through setItems, so startLoadData does nothing. When there are no items, the empty view shows
 * the briefcase_empty image with the candidature_empty text.
 */
package it.daldelin.worker.ui.candidature;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseHeaderListFragment;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;
import it.daldelin.worker.ui.announces.AnnunciDettaglioFragment;

public class CandidatuteHeaderListFragment extends BaseHeaderListFragment<TWCandidaturaModel, AnnunciDettaglioFragment, AnnunciDettaglioActivity> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startLoadData() {

    }

    @Override
    protected void setEmptyResult(RelativeLayout empty) {
        // The empty layout must contain the image_empty and text_empty views, or these lookups
        // return null.
        ImageView image = (ImageView) empty.findViewById(R.id.image_empty);
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.briefcase_empty));
        TextView text = (TextView) empty.findViewById(R.id.text_empty);
        text.setText(getString(R.string.candidature_empty));
    }

    @Override
    protected int getItemDetailId(TWCandidaturaModel item) {
        // Matches CandidatureListFragment: -4 for a null item, otherwise its IdCmsAnnunci.
        return item != null ? item.IdCmsAnnunci : -4;
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_candidature;
    }

    @Override
    protected void fillView(TWCandidaturaModel model, ItemViewHolder viewHolder, int position) {
        // This cast relies on createItemViewHolder always building a CandidatureItemViewHolder.
        CandidatureItemViewHolder vh = (CandidatureItemViewHolder) viewHolder;
        // Header models get no item binding here; their text is set through fillViewHeader.
        if (!model.isHeader()) {
            vh.textViewTitle.setText(model.Posizione);
            vh.textViewSubtitle.setText(model.Annuncio);
            // -1 stands for "no icon" and is only replaced by one of the three drawables below.
            int idState = -1;
            // StatoProfilo 0, 1 and 2 select the job_wait, job_yes and job_no icons; any other
            // state shows none.
            switch (model.StatoProfilo) {
                case 0:
                    idState = R.drawable.job_wait;
                    break;
                case 1:
                    idState = R.drawable.job_yes;
                    break;
                case 2:
                    idState = R.drawable.job_no;
                    break;
                default:
                    break;
            }
            // Any state other than 0, 1 or 2 leaves idState at -1, so null is set and the view's
            // earlier image is cleared.
            vh.stateItem.setImageDrawable(idState > 0 ? ContextCompat.getDrawable(getActivity(), idState) : null);

        }

    }

    @Override
    protected ItemViewHolder createItemViewHolder(View convertView) {
        // fillView casts to this type.
        return new CandidatureItemViewHolder(convertView);
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(View convertView) {
        // fillViewHeader casts to this type.
        return new CandidatureHeaderViewHolder(convertView);
    }

    @Override
    protected void fillViewHeader(String headerTitle, HeaderViewHolder viewHolder) {
        CandidatureHeaderViewHolder vh = (CandidatureHeaderViewHolder) viewHolder;
        vh.header.setText(headerTitle);
    }


    /**
     * Keeps the row's root view and its R.id.header TextView, which fillViewHeader writes the
     * section title into.
     */
    public class CandidatureHeaderViewHolder extends HeaderViewHolder {
        public final View view;
        public final TextView header;

        public CandidatureHeaderViewHolder(View view) {
            super();
            this.view = view;
            header = (TextView) view.findViewById(R.id.header);
        }

    }

    /**
     * Uses the same android.R.id.text1, text2 and icon lookups as the holder in
     * CandidatureListFragment, both over list_item_candidature.
     */
    public class CandidatureItemViewHolder extends ItemViewHolder {
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;
        public final ImageView stateItem;

        public CandidatureItemViewHolder(View view) {
            super();
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
            stateItem = (ImageView) view.findViewById(android.R.id.icon);
        }
    }
}
