/*
 * Carries one notification button, either as a ready NotificationCompat.Action or as text, icon
 * and PendingIntent; NotificationUtils uses action whenever it is non-null and the other three
 * fields otherwise.
 */
package it.daldelin.worker.ui.util;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

class NotificationAction {
    public String text;
    public int icon;
    public PendingIntent pendingIntent;
    public NotificationCompat.Action action;

    public NotificationAction() {
    }

    public NotificationAction(String text, int icon, PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        this.icon = icon;
        this.text = text;
    }

    public NotificationAction(NotificationCompat.Action action) {
        this.action = action;
    }
}
