package it.daldelin.worker.ui.candidature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;

@Deprecated
/**
 * An activity representing a single TWCandidaturaModel detail screen.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link CandidatureDettaglioFragment}.
 */
public class CandidatureDettaglioActivity extends BaseActivity {

	/**
	 * Shows a single candidatura through CandidatureDettaglioFragment; the fragment is added only
	 * on first creation, since a restored instance re-adds it itself.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dettaglio);
		setToolbar(R.id.toolbar_login, "Candidatura");

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity.
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The "detail" extra is passed on under the same key the fragment reads. If it is
			// missing, the fragment shows no text.
			arguments.putSerializable("detail",
					getIntent().getSerializableExtra("detail"));
			CandidatureDettaglioFragment fragment = new CandidatureDettaglioFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.detail_container, fragment)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true, so the Up action counts as handled. Other items fall through to the
		// base class.
		boolean retval = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. Use NavUtils to
				// navigate up one level in the application structure.
				NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
				break;
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		return retval;
	}
}
