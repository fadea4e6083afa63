/*
 * Lists training courses, binding each TWSurveyFormazioneModel into a row through hooks that tell
 * the generic base list how to parse, lay out, bind, head and identify items. setItems first
 * checks the pending course and id held statically in FormazioneTabsFragment and, when both are
 * set, opens that course's detail screen directly, clearing them so the jump happens once. A null
 * or empty list shows the empty-state layout.
 */
package it.daldelin.worker.ui.formazione;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.NavigationManager;

import java.lang.reflect.Type;
import java.util.List;

public class FormazioneListFragment extends BaseListFragment<TWSurveyFormazioneModel, FormazioneDetailFragment, FormazioneDetailActivity> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Type getListType() {
        // Anonymous TypeToken subclass keeps the List element type past erasure; processTo also
        // sends its string form as "info".
        return new TypeToken<List<TWSurveyFormazioneModel>>() {}.getType();
    }

    @Override
    protected void fillView(TWSurveyFormazioneModel model, BaseListFragment<TWSurveyFormazioneModel, FormazioneDetailFragment, FormazioneDetailActivity>.ViewHolder viewHolder, int position) {
        if (model == null) {
            return;
        }
        FormazioneViewHolder vh = (FormazioneViewHolder) viewHolder;
        vh.textViewTitle.setText(model.Descrizione);
        // Only enrolled courses show the alert text, and enrolled but uncompleted ones get the
        // accent background.
        if (model.IsIscritto) {
            vh.textViewInfo.setText(model.MessaggioAlert);
            if (!model.SurveyCompletata) {
                vh.view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccentLight));
            }
        }

        ImageLoader.getInstance().displayImage(model.UrlImage, vh.imageView);
    }

    @Override
    protected FormazioneViewHolder createViewHolder(View view) {
        return new FormazioneViewHolder(view);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_formazione;
    }

    @Override
    protected void startLoadData() {
    }

    @Override
    protected int getItemDetailId(TWSurveyFormazioneModel item) {
        // Items are identified by IDSurveyAgente, not IDSurvey.
        return item.IDSurveyAgente;
    }

    @Override
    protected View getListHeaderLayout(TWSurveyFormazioneModel model) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, null);
        TextView header = (TextView) view.findViewById(R.id.header);
        if (header != null) {
            header.setText(model.getHeader());
        }
        return view;
    }

    @Override
    public void setItems(List<TWSurveyFormazioneModel> items) {
        // A pending course with idAgente 0 or less is ignored; otherwise the detail screen opens
        // before the list is filled.
        if (FormazioneTabsFragment.formazione != null && FormazioneTabsFragment.idAgente > 0) {
            processTo(FormazioneTabsFragment.formazione, FormazioneTabsFragment.idAgente);
        }
        if (items != null && items.size() > 0) {
            super.setItems(items, false);
            showEmptyLayout(false);
        } else {
            setEmptyLayout(R.drawable.formazione_empty, getString(R.string.formazione_empty));
            showEmptyLayout(true);
        }
    }

    private void processTo(TWSurveyFormazioneModel formazione, int idAgente) {
        Intent intent = new Intent(getActivity(), FormazioneDetailActivity.class);
        intent.putExtra("id", idAgente);
        intent.putExtra("detail", formazione);
        intent.putExtra("from", getClass().getSimpleName());
        Type type = getListType();

        // Clearing the statics first keeps a later setItems from reopening the same course.
        FormazioneTabsFragment.formazione = null;
        FormazioneTabsFragment.idAgente = 0;

        // Sends the literal text "null" when no list type is available.
        intent.putExtra("info", type != null ? type.toString() : "null");
        NavigationManager.get().navigate(getActivity(), intent);
        overrideTransitions();
        FormazioneTabsFragment.formazione = null;
    }

    public class FormazioneViewHolder extends BaseListFragment<TWSurveyFormazioneModel, FormazioneDetailFragment, FormazioneDetailActivity>.ViewHolder {

        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewInfo;
        public final ImageView imageView;

        public FormazioneViewHolder(View view) {
            this.view = view;
            // Rows must use the platform text1 and text2 ids for title and info.
            this.textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            this.textViewInfo = (TextView) view.findViewById(android.R.id.text2);
            this.imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
