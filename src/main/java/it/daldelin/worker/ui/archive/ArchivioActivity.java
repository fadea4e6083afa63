/*
 * Shows notifications in a list, first from the local "newsfeed" table and then from the server.
 * startLoadData reads every cached row into listFragment, then asks the server for notifications
 * sent in the last two months, with this activity as the client callback.
 * getItemsFromTrenkPlusResponseSuccess takes the notifications response, inserts the items into
 * the same table through storeInLocalDatabase and chooses the returned list from that method's
 * result. sublist cuts the server list at a given message id.
 */
package it.daldelin.worker.ui.archive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.db.Database;
import it.daldelin.worker.db.Tables;
import it.daldelin.worker.ui.BaseListActivity;
import it.daldelin.worker.ui.notifications.NotificheDettaglioActivity;
import it.daldelin.worker.ui.notifications.NotificheDettaglioFragment;
import it.daldelin.worker.ui.notifications.NotificheFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * Recupera l'archivio delle notifiche dal server e lo carica nel DB locale
 */
@Deprecated
public class ArchivioActivity extends BaseListActivity<TWNotificaModel, NotificheDettaglioActivity, NotificheFragment, NotificheDettaglioFragment> {

    @Override
    protected int getPageLayout() {
        return R.layout.activity_notifiche;
    }

    @Override
    protected List<TWNotificaModel> getItemsFromTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        // Any response that is not a notifications response yields null.
        List<TWNotificaModel> list = null;
        if (response.response instanceof TWRispostaNotificheModel) {
            list = ((TWRispostaNotificheModel)response.response).Notifiche;

            int lastInsertID = storeInLocalDatabase(list);
            // -1 keeps the whole server list; 0 yields null; any other id keeps only the items
            // that come before the one with that IdMessaggio.
            if (lastInsertID != -1) {
                if (lastInsertID == 0)
                    list = null;
                else
                    list = sublist(list, lastInsertID);
            }
        }
        return list;
    }

    /**
     * Returns the items before the first one whose IdMessaggio equals id, as a view on the same
     * list, or null when none matches. Example: ids [9, 7, 4] and id 7 give [9]; id 9 gives an
     * empty list.
     */
    private List<TWNotificaModel> sublist(List<TWNotificaModel> notifiche, int id) {
        List<TWNotificaModel> list = null;
        for (TWNotificaModel n : notifiche) {
            if (n.IdMessaggio == id) {
                list = notifiche.subList(0, notifiche.indexOf(n));
                break;
            }
        }
        return list;
    }

    @Override
    protected void startLoadData() {

        // Recupero dati dal db locale
        final SQLiteDatabase db = new Database(this).getWritableDatabase();

        String[] projection = Tables.NewsFeed.ALL_COLUMNS;

        try {
            // Reads every row in table order, with no filter or sorting.
            Cursor c = db.query(
                    "newsfeed",             // table name
                    projection,             // columns
                    null,                   // where
                    null,                   // where arguments
                    null,                   // group by
                    null,                   // having
                    null );                 // order by

            // An empty table leaves the list fragment as it was.
            if (c.getCount() > 0) {

                List<TWNotificaModel> notifiche = new ArrayList<>();

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    TWNotificaModel model = new TWNotificaModel();
                    // Columns map to model fields: _id to _ID, id_news_feed to IdMessaggio,
                    // messaggio to Messaggio, titolo to DescrizioneTipoNotifica.
                    model._ID = c.getInt(c.getColumnIndex("_id"));
                    model.IdMessaggio = c.getInt( c.getColumnIndex("id_news_feed"));
                    model.Messaggio = c.getString(c.getColumnIndex("messaggio"));
                    model.DescrizioneTipoNotifica = c.getString(c.getColumnIndex("titolo"));

                    notifiche.add(model);
                    c.moveToNext();
                }
                listFragment.setItems(notifiche);
            }
            c.close();

            // Recupero dati dal server applicativo
            TWRichiestaNotificheModel model = new TWRichiestaNotificheModel();
            // The requested window runs from two months before now up to now.
            model.DataInvioDal = DateUtils.addMonths(new Date(), -2);
            model.DataInvioAl = new Date();
            model.TipoNotificheToLoad = true;
            TrenkPlusClient client = new TrenkPlusClient(this, this);
            client.request(TrenkPlusAPI.getNotifiche(model));


        } finally {
            // The finally block closes the database even if the query or request throws.
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Inserisce l'archivio nel db local
     * @param notifiche le notifiche da salvare
     * @return -1 se il salvataggio termina, altrimenti l'id dell'ultima notifica inserita (0 se nessuna).
     */
    private int storeInLocalDatabase(List<TWNotificaModel> notifiche) {
        // Each notification becomes one row holding its id, title and message. When the loop ends
        // and the database closes, the result is set to -1; an exception skips that step, so the
        // IdMessaggio of the last inserted row (or 0) is returned instead.
        int lastInsertID = 0;
        try {
            final SQLiteDatabase db = new Database(this).getReadableDatabase();

            // A null or empty list inserts nothing.
            if (notifiche != null && notifiche.iterator().hasNext()) {
                for (TWNotificaModel n: notifiche) {

                    ContentValues values = new ContentValues();

                    values.put("id_news_feed", n.IdMessaggio);
                    values.put("titolo", n.DescrizioneTipoNotifica);
                    values.put("messaggio", n.Messaggio);

                    db.insert("newsfeed", null, values);
                    lastInsertID = n.IdMessaggio;
                }
            }
            db.close();
            lastInsertID = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastInsertID;
    }

    @Override
    public void onItemSelected(TWNotificaModel twNotificaModel, NotificheDettaglioFragment parent, NotificheDettaglioActivity activity) {

    }
}
