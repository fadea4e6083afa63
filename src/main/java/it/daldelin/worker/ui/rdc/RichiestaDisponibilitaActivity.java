/*
 * Shows the detail screen for one availability request. On first creation, onCreate gets an id
 * from the "deepLinkId" string extra or the "id" int extra. A positive id is fetched through the
 * view model; otherwise the serialized "detail" extra is used. Either way the model ends up in a
 * RichiestaDisponibilitaFragment added to the detail container. The fragment calls reloadList when
 * the user changes the request's state. On back or up navigation, sendMessage broadcasts
 * "reload_incarichi" locally with that flag so a listener can decide whether to refresh.
 */
package it.daldelin.worker.ui.rdc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;

import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.rdc.BaseRdcViewModel;

public class RichiestaDisponibilitaActivity extends BaseActivity  implements RichiestaDisponibilitaFragment.CallbackRDC {

    /**
     * A value of 0 or less, including this default, means no fetch: the serialized "detail" extra
     * is shown instead.
     */
    private int idRdc = -1;
    private BaseRdcViewModel viewModel;
    private TWRichiestaDisponibilitaModel model;
    /**
     * Set only through reloadList, which the fragment calls after a state change, and read by
     * sendMessage.
     */
    private boolean reload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio);

        setToolbar(R.id.toolbar_login, "Richiesta disponibilità");

        // Skipped on recreation because the fragment manager restores the fragment already added;
        // running it again would stack a second detail fragment in the container.
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("deepLinkId") != null) {
                // A deep-link id takes priority over "id"; a non-numeric string makes
                // Integer.valueOf throw NumberFormatException. For example, "42" gives idRdc 42
                // and a fetch.
                idRdc = Integer.valueOf(getIntent().getStringExtra("deepLinkId"));
            } else
                idRdc = getIntent().getIntExtra("id", -1);


            if (idRdc > 0) {
                viewModel = BaseRdcViewModel.newInstance(this);
                TWRichiestaRdc inputModel = new TWRichiestaRdc();
                inputModel.IdAziendaCollaboratoriRichiestaDisponibilita = idRdc;
                viewModel.fetchDataDettaglio(inputModel, callback);
            }
            else
            {
                // If the extra is absent, model is null and the fragment's instanceof check fails,
                // so it leaves its layout unfilled.
                model = (TWRichiestaDisponibilitaModel) getIntent().getSerializableExtra("detail");
                sendItemDetail(model);
            }
        }

        // Sent on every creation, recreation included.
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_incarico));
    }

    /**
     * Callback dettaglio RDC
     */
    private final ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callback = new ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel>() {
        @Override
        public void onResponse(TWRispostaRichiesteDisponibilitaModel response) {
            // A null response is ignored. Only the first element of the returned list is shown; a
            // null or empty list shows the server's descrizione in an alert instead.
            if (response != null) {
                if (response.RichiesteDisponibilita != null && response.RichiesteDisponibilita.size() > 0) {
                    model = response.RichiesteDisponibilita.get(0);
                    sendItemDetail(model);
                } else
                    showAlert(response.descrizione);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Sent on every back press, whether or not reload was set.
        sendMessage();
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = true;
        if (item.getItemId() == android.R.id.home) {
            // Up always goes to HomeActivity, regardless of which screen opened this one.
            NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
            overridePendingTransition(R.anim.none, R.anim.slide_out_right);
            sendMessage();
        } else
            val = super.onOptionsItemSelected(item);

        return val;
    }

    /**
     * The fragment reads the model back from the same "detail" key. Because this uses add, calling
     * it twice would place two fragments in the container.
     */
    private void sendItemDetail(TWRichiestaDisponibilitaModel inputModel)
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable("detail", inputModel);
        RichiestaDisponibilitaFragment detailFragment = new RichiestaDisponibilitaFragment();
        detailFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_container, detailFragment)
                .commit();
    }

    @Override
    public void reloadList() {
        // Never reset to false, so once set, every later broadcast from this activity carries
        // true.
        reload = true;
    }

    /**
     * The intent is sent even when reload is false, so receivers must check the "reload" extra
     * themselves.
     */
    public void sendMessage(){
        Log.d("Sender", "Broadcasting Message");
        Intent intent = new Intent("reload_incarichi");
        intent.putExtra("reload", reload);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
