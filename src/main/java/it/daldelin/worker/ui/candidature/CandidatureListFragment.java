/*
 * Shows a list of candidature in which each row has the position (Posizione) as title and the
 * announcement (Annuncio) as subtitle. The fragment loads nothing itself; a parent such as
 * CandidatureListFragmentAlt pushes the data in through setItems, which either hands it to the
 * base list or shows an empty-state layout. Each item's detail id is its IdCmsAnnunci, and an
 * analytics event is sent once each time the fragment is created.
 */
package it.daldelin.worker.ui.candidature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;
import it.daldelin.worker.ui.announces.AnnunciDettaglioFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A fragment presenting a list of TWCandidaturaModel; the item details
 * are shown through {@link AnnunciDettaglioActivity}.
 */
public class CandidatureListFragment
		extends BaseListFragment<TWCandidaturaModel, AnnunciDettaglioFragment, AnnunciDettaglioActivity> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The event label comes from a string resource, so it is sent again if the fragment is
		// created anew.
		AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_candidature));
	}

	@Override
	protected void fillView(TWCandidaturaModel model,
			BaseListFragment<TWCandidaturaModel, AnnunciDettaglioFragment, AnnunciDettaglioActivity>.ViewHolder viewHolder,
			int position) {
		// This cast holds only because createViewHolder below always builds a
		// CandidatureViewHolder.
		CandidatureViewHolder vh = (CandidatureViewHolder) viewHolder;
		vh.textViewTitle.setText(model.Posizione);
		vh.textViewSubtitle.setText(model.Annuncio);
	}

	@Override
	protected CandidatureViewHolder createViewHolder(View view) {
		return new CandidatureViewHolder(view);
	}

	@Override
	protected int getItemDetailId(TWCandidaturaModel item) {
		// A null item yields -4 instead of throwing; any other item yields its announcement id.
		return item != null ? item.IdCmsAnnunci : -4;
	}

	@Override
	protected void overrideTransitions() {
		// The incoming screen slides in from the right while the current one uses R.anim.none.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
	}

	/**
	 * Binds android.R.id.text1, text2 and icon from list_item_candidature; fillView fills only the
	 * two TextViews.
	 */
	public class CandidatureViewHolder extends BaseListFragment<TWCandidaturaModel, AnnunciDettaglioFragment, AnnunciDettaglioActivity>.ViewHolder {
		public final TextView textViewTitle;
		public final TextView textViewSubtitle;
		public final ImageView stateItem;

		public CandidatureViewHolder(View view) {
			super();
			textViewTitle = (TextView) view.findViewById(android.R.id.text1);
			textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
			stateItem = (ImageView) view.findViewById(android.R.id.icon);
		}
	}

	/**
	 * The data arrives through setItems, so there is nothing to start here.
	 */
	@Override
	protected void startLoadData() {
	}

	@Override
	protected int getListItemLayout() {
		return R.layout.list_item_candidature;
	}

	@Override
	protected View getListHeaderLayout(TWCandidaturaModel model) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_header, null);
		TextView tv = (TextView) view.findViewById(R.id.header);
		tv.setText(model.getHeader());
		return view;
	}

	@Override
	protected Type getListType() {
		// The anonymous TypeToken subclass keeps the generic element type that erasure would
		// otherwise drop, so Gson gets a full List<TWCandidaturaModel> type.
		return new TypeToken<List<TWCandidaturaModel>>() {
		}.getType();
	}

	@Override
	public void setItems(List<TWCandidaturaModel> items) {
		// The loading indicator is hidden in both branches, so an empty result also ends loading.
		hideListLoading();
		// Null and empty lists both take the empty branch; for example, an empty closed list shows
		// board_empty with the rdc_elenco_empty text, and the base setItems is not called.
		if (items != null && items.size() > 0) {
			super.setItems(items);
			showEmptyLayout(false);
		} else {
			setEmptyLayout(R.drawable.board_empty, getString(R.string.rdc_elenco_empty));
			showEmptyLayout(true);
		}
	}

}
