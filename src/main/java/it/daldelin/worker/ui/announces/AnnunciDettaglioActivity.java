/*
 * Hosts the job-advert detail screen: it hands AnnunciDettaglioFragment and its title to the base
 * detail activity and sends an analytics hit on creation. Its options menu adds a share action
 * whose text comes from the serialized "detail" extra. The fragment calls navCandidature from its
 * "already applied" banner to jump to the applications section.
 */
package it.daldelin.worker.ui.announces;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;
import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;

import java.io.Serializable;

public class AnnunciDettaglioActivity extends BaseDetailActivity {

    private static final String LOG_DEBUG            = "AnnunciDettaglioActivity";

    private MenuItem shareItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_annuncio));
    }

    @Override
    protected String getToolbarTitle() {
        return "Dettaglio Annuncio";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return new AnnunciDettaglioFragment();
    }


    public void navCandidature() {
        // The none/slide_out_right pair keeps the next screen still while this one slides out to
        // the right.
        getNavigationManager().navigate(this, R.id.nav_candidature);
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }


    //Creo le icone social da inserire nell'ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success = false;
        final Serializable mAnnuncio;

        // Without a "detail" extra no menu is inflated and false is returned, so no share action
        // appears.
        if(getIntent().getSerializableExtra("detail") != null){
            mAnnuncio = getIntent().getSerializableExtra("detail");
        }else{
            return success;
        }
        String titleMessage = "";

        // The shared text is the Annuncio field of either model type. Any other serializable
        // leaves it as an empty string.
        if (mAnnuncio instanceof TWCandidaturaModel) {
            titleMessage = ((TWCandidaturaModel) mAnnuncio).Annuncio;

        } else if (mAnnuncio instanceof TWAnnunciModel) {
            titleMessage = ((TWAnnunciModel) mAnnuncio).Annuncio;

        }

        super.getMenuInflater().inflate(R.menu.menu_documento, menu);

        shareItem = menu.findItem(R.id.action_share);
        shareItem.setEnabled(false);

        if(shareItem != null){
            // SRC_ATOP paints the icon white while keeping its shape.
            shareItem.getIcon().setColorFilter(ContextCompat.getColor(getBaseContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        // Fetch and store ShareActionProvider
        ShareActionProvider miShareAction = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        // ACTION_SEND with a wildcard type lets the provider offer any app that accepts a send,
        // carrying only the title text in EXTRA_TEXT.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, titleMessage);
        shareIntent.setType("*/*");
        miShareAction.setShareIntent(shareIntent);

        // Return true to display menu
        return true;
    }


}
