package it.daldelin.worker.ui.candidature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;

import java.io.Serializable;

@Deprecated
/**
 * A fragment representing a single TWCandidaturaModel detail screen,
 * contained in a {@link CandidatureDettaglioActivity}.
 */
public class CandidatureDettaglioFragment extends BaseFragment {
	/**
	 * The candidatura this fragment is presenting.
	 */
	private TWCandidaturaModel mCandidatura;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CandidatureDettaglioFragment() {
	}

	/**
	 * Fills item_detail_text with the candidatura's Annuncio. If there are no arguments or they
	 * hold no TWCandidaturaModel, the view keeps its layout default and mCandidatura stays null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_detail_layout, container, false);

		// Show the announce text in a TextView.
		if (getArguments() != null) {
			Serializable candidaturaDetail = getArguments().getSerializable("detail");
			// instanceof is also false for a null or missing "detail" value, so no separate null
			// check is needed.
			if (candidaturaDetail instanceof TWCandidaturaModel) {
				mCandidatura = (TWCandidaturaModel) candidaturaDetail;
				((TextView) rootView.findViewById(R.id.item_detail_text))
						.setText(mCandidatura.Annuncio);
			}
		}

		return rootView;
	}
}
