/*
 * Turns incoming GCM messages into notifications. The Payload, TipoMasterRecord and IDMasterRecord
 * values are copied into a TWGCMNotifichePushModel under a fixed title, and a notification is
 * posted only when the payload is non-empty. The master record type decides which HomeActivity
 * page a tap opens. For "RDC", two action buttons each carry a PendingIntent to
 * TrenkPlusClientService that sends an accept or reject answer. Each also carries a fallback
 * intent and the notification ID, so the service can dismiss the notification. With no type, the
 * notification has no tap action.
 */
package it.daldelin.worker.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusConnection;
import it.daldelin.trenkpluslib.models.entity.TWGCMNotifichePushModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.$;
import it.daldelin.worker.ui.HomeActivity;

public class TrkGcmListenerService extends GcmListenerService {

    private static final String TAG = "TrkGcmListenerService";
    /**
     * Replaced on every received message; it holds only the most recent one.
     */
    private TWGCMNotifichePushModel notifichePushModel;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        notifichePushModel = new TWGCMNotifichePushModel();
        // Fields are filled only when a data bundle is present; the title is always the fixed app
        // name, not a value from the message.
        if(data != null) {
            notifichePushModel.message = data.getString("Payload");
            notifichePushModel.titolo = "Staffing Portal";
            notifichePushModel.masterRecordType = data.getString("TipoMasterRecord");
            notifichePushModel.idMasterRecord = data.getString("IDMasterRecord");
        }

        Log.d(TAG, "message:"+notifichePushModel.toString());

        // A null or empty payload is logged but shows no notification.
        if (notifichePushModel.message != null && !notifichePushModel.message.isEmpty())
            sendNotification(notifichePushModel);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param notifichePushModel GCM message received.
     */
    private void sendNotification(TWGCMNotifichePushModel notifichePushModel) {

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(notifichePushModel.titolo);
        style.bigText(notifichePushModel.message);
        style.setSummaryText("Staffing Portal s.r.l.");

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                .setContentTitle(notifichePushModel.titolo)
                .setContentText(notifichePushModel.message)
                .setStyle(style)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        // From Lollipop on, the small icon is ic_stat_icon; older versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_icon);
        else
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // Content info is added only when the model carries a non-empty info value; nothing in
        // onMessageReceived sets it.
        if (notifichePushModel.info != null && !notifichePushModel.info.isEmpty())
            notificationBuilder.setContentInfo(notifichePushModel.info);

        Intent intent = null;

        // The current time in milliseconds, cast to int, is used as the ID, so each notification
        // usually gets its own slot rather than replacing the previous one. The same ID goes into
        // both RDC actions so the service can cancel this notification.
        int notificationID = (int)System.currentTimeMillis();

        // With a null type, intent stays null and the notification is posted with no content
        // intent.
        if (notifichePushModel.masterRecordType != null) {
            switch(notifichePushModel.masterRecordType) {
                // "RDC" opens the availability-requests page and adds accept and reject buttons;
                // any other non-null type falls to the default and opens the notifications page.
                case "RDC":
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("page", R.id.nav_richieste_disponibilita);
                    // Answered from the notification; without stored credentials the page opens.
                    Intent fallback = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Accept sends IncaricoStato.ACCETTATO (1); the next line sends RIFIUTATO (2)
                    // for reject.
                    notificationBuilder.addAction(R.drawable.job_yes, getString(R.string.rdc_button_accetta), getRDCPendingIntent(notifichePushModel, $.IncaricoStato.ACCETTATO, fallback, notificationID));
                    notificationBuilder.addAction(R.drawable.job_no, getString(R.string.rdc_button_rifiuta), getRDCPendingIntent(notifichePushModel, $.IncaricoStato.RIFIUTATO, fallback, notificationID));
                    break;
                default:
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("page", R.id.nav_notifiche);
                    break;
            }
        }

        if (intent != null) {

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // addParentStack adds HomeActivity's declared parent activities below the target, so
            // Back from the opened page moves up through them rather than leaving the app.
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(intent);

            // Every content PendingIntent here uses request code 0 for the same component, so with
            // FLAG_UPDATE_CURRENT the newest page extra replaces the one held by any earlier
            // notification's tap intent.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationID, notificationBuilder.build());
    }

    /**
     * Builds a service PendingIntent that sends the answer with the given stato. A time-based
     * request code plus the stato keeps each one distinct, and notificationID lets the service
     * dismiss the notification.
     */
    private PendingIntent getRDCPendingIntent(TWGCMNotifichePushModel notifichePushModel, int stato, Intent intentFallback, int notificationID)
    {
        // Builds the save request from the message; the record id is -1 when IDMasterRecord is
        // missing or not numeric.
        TWRichiestaRichiesteDisponibilitaSaveModel model = new TWRichiestaRichiesteDisponibilitaSaveModel();
        model.IdAziendaCollaboratoriRichiestaDisponibilita = tryParseInt(notifichePushModel.idMasterRecord);
        model.Stato = stato;

        // The connection is built now and passed as a Serializable extra, which
        // TrenkPlusClientService reads back with getSerializableExtra.
        TrenkPlusConnection connection = TrenkPlusAPI.saveRichiesteDisponibilitaRisposta(model);

        Intent intentRispostaRDC = new Intent(this, TrenkPlusClientService.class);
        intentRispostaRDC.putExtra(TrenkPlusClientService.ARG_OK_MESSAGE, "La tua risposta è stata inviata");
        intentRispostaRDC.putExtra(TrenkPlusClientService.ARG_TRKP_CONNECTION, connection);
        intentRispostaRDC.putExtra(TrenkPlusClientService.ARG_INTENT_ACTIVITY_FALLBACK, intentFallback);
        intentRispostaRDC.putExtra(TrenkPlusClientService.ARG_NOTIFICATION_ID, notificationID);

        return PendingIntent.getService(this, (int)System.currentTimeMillis() + stato, intentRispostaRDC, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns -1 when value is null or not a valid int, because Integer.parseInt throws
     * NumberFormatException in both cases.
     */
    private int tryParseInt(String value) {
        int idAzienda = -1;
        try {
            idAzienda = Integer.parseInt(value);
        }
        catch (NumberFormatException e) { }
        return idAzienda;
    }
}
