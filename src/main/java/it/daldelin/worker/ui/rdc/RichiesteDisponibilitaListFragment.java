/*
 * Adapts BaseListFragment to availability requests. It supplies the Gson list type, the row layout
 * and view holder, a row click that opens RichiestaDisponibilitaActivity, and its own empty-state
 * handling. popolate stores the empty message before calling setItems, so an empty result shows
 * that text; a non-empty list goes to the base setItems. A click passes both "id" and the
 * serialized "detail", letting the activity choose between fetching and showing directly.
 */
package it.daldelin.worker.ui.rdc;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;

import java.lang.reflect.Type;
import java.util.List;

public class RichiesteDisponibilitaListFragment extends BaseListFragment<TWRichiestaDisponibilitaModel, RichiestaDisponibilitaFragment, RichiestaDisponibilitaActivity> {

    private static final int CODE_DETAIL_REQUEST = 1;
    /**
     * Assigned only in popolate; a direct setItems call shows whatever message was stored last,
     * which is null before any popolate.
     */
    private String emptyString;

    @Override
    protected Type getListType() {
        // An anonymous TypeToken subclass keeps the element type, which a plain List class literal
        // cannot express, so Gson can build typed lists.
        return new TypeToken<List<TWRichiestaDisponibilitaModel>>() {
        }.getType();
    }

    @Override
    protected void fillView(TWRichiestaDisponibilitaModel model, ViewHolder viewHolder, int position) {
        RDCViewHolder vh = (RDCViewHolder) viewHolder;

        vh.textViewTitle.setText(model.TitoloCampagna);
        vh.textViewSubtitle.setText(model.Luogo);
    }

    @Override
    protected RDCViewHolder createViewHolder(View view) {
        return new RDCViewHolder(view);
    }

    @Override
    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    @Override
    protected void startLoadData() {
        // Left empty: this class starts no data load of its own.
        ;
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_rdc;
    }

    public class RDCViewHolder extends ViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;

        public RDCViewHolder(View view) {
            this.view = view;
            textViewTitle = view.findViewById(R.id.text1);
            textViewSubtitle = view.findViewById(R.id.text3);
        }
    }

    /**
     * Click su Item nella listview
     *
     * @param listView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), RichiestaDisponibilitaActivity.class);
        // The activity fetches when this id is positive and otherwise uses the "detail" extra put
        // on the next line.
        intent.putExtra("id", getItemDetailId(mItems.get(position)));
        intent.putExtra("detail", mItems.get(position));
        startActivityForResult(intent, CODE_DETAIL_REQUEST);
        // Called after startActivity so the slide applies to the detail screen being opened.
        overrideTransitions();
    }

    /**
     * The empty message must be stored before setItems, which reads it when the list is empty.
     */
    public void popolate(List<TWRichiestaDisponibilitaModel> items, boolean appendIfNotEmpty, String empty) {
        emptyString = empty;
        setItems(items, appendIfNotEmpty);
    }

    /**
     * Imposta la lista di RDC
     *
     * @param items
     * @param appendIfNotEmpty
     */
    @Override
    public void setItems(List<TWRichiestaDisponibilitaModel> items, boolean appendIfNotEmpty) {
        // Nascondi indicatore progress
        hideListLoading();

        // The loading indicator is hidden in both branches. An empty list never reaches the base
        // class and shows the handshake image with emptyString instead.
        if (items.size() > 0)
            super.setItems(items, appendIfNotEmpty);
        else {
            setEmptyLayout(R.drawable.hanshake_empty, emptyString);
            showEmptyLayout(true);
        }
    }
}
