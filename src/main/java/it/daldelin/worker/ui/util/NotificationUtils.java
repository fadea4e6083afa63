/*
 * Builds a notification, posts it at once and returns it to the caller.
 */
package it.daldelin.worker.ui.util;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import it.daldelin.worker.R;

class NotificationUtils {
    public static Notification show(
            Context context,
            String title,
            String shortText,
            String longText,
            NotificationAction ...actions) {

        // Big text style is used when there is any action or when shortText is over 100
        // characters, for example 120; longText is shown only as content info.
        boolean isBigText = false;
        boolean containsAction = actions != null && actions.length > 0;

        if(containsAction || (shortText!= null && shortText.length() > 100))
            isBigText = true;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_drawable)
                .setContentTitle(title)
                .setContentText(shortText)
                .setContentInfo(longText);

        if(isBigText) {
            builder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(shortText)
            );
        }

        if(containsAction) {
            for (NotificationAction action:actions){
                if(action.action != null) {
                    builder.addAction(action.action);
                } else {
                    builder.addAction(action.icon, action.text, action.pendingIntent);
                }
            }
        }

        Notification notification = builder
                .build();

        // Send the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Because the id is fixed at 0, each call replaces the notification posted by the previous
        // one instead of adding another.
        notificationManager.notify(0, notification);

        return notification;
    }
}
