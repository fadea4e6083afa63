/*
 * Deprecated list screen for notifications sent in the last month. startLoadData builds a request
 * covering the span from one month back to now and sends it through TrenkPlusClient, and
 * getItemsFromTrenkPlusResponseSuccess takes the list out of the reply. Selecting an item does
 * nothing in this class.
 */
package it.daldelin.worker.ui.notifications;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListActivity;

import java.util.Date;
import java.util.List;

@Deprecated
public class NotificheActivity extends BaseListActivity<TWNotificaModel, NotificheDettaglioActivity, NotificheFragment, NotificheDettaglioFragment> {

    public NotificheActivity() {
        super();
    }

    @Override
    public void onItemSelected(TWNotificaModel item, NotificheDettaglioFragment fragment, NotificheDettaglioActivity activity) {

    }

    @Override
    protected List<TWNotificaModel> getItemsFromTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        List<TWNotificaModel> items = null;
        // Any other payload type yields null instead of throwing.
        if (response.response instanceof TWRispostaNotificheModel)
            items = ((TWRispostaNotificheModel)response.response).Notifiche;
        return items;
    }

    @Override
    protected int getPageLayout() {
        return R.layout.activity_notifiche;
    }

    @Override
    protected void startLoadData() {
        TWRichiestaNotificheModel richiesta = new TWRichiestaNotificheModel();
        // The start is one month back from the current time, so a request made on the 15th covers
        // from the 15th of the previous month.
        richiesta.DataInvioDal = DateUtils.addMonths(new Date(), -1);
        richiesta.DataInvioAl = new Date();
        richiesta.TipoNotificheToLoad = true;

        // The activity is passed as both constructor arguments.
        new TrenkPlusClient(this, this)
                .request(TrenkPlusAPI.getNotifiche(richiesta));
    }
}
