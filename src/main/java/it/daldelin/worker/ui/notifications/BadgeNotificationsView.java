/*
 * Badge for the notification icon. It inflates its own layout, shows the count on a counter that
 * is hidden when there is nothing to show, and a tap on the icon asks HomeActivity to open the
 * notifications section.
 */
package it.daldelin.worker.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;

public class BadgeNotificationsView extends RelativeLayout implements View.OnClickListener {

    private ImageButton icon;
    private TextView counter;
    private int paddingCountLowerTen = 13;
    private int paddingCountGreaterTen = 5;
    private int count = 0;

    public BadgeNotificationsView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this view as root, so the icon and counter become children
        // of the badge.
        inflater.inflate(R.layout.badge_count_notifications_layout, this);
        icon = (ImageButton) findViewById(R.id.cartIconImageView);
        icon.setOnClickListener(this);
        counter = (TextView) findViewById(R.id.cartBadge);
    }

    public void setCount(int count) {
        this.count = count;

        if(counter != null) {
            counter.setText(count + "");

            // A count of zero or below hides the counter completely, so it takes up no space.
            counter.setVisibility(this.count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The view must live in a HomeActivity; otherwise the cast throws ClassCastException.
        if(v == icon) {
            ((HomeActivity)getContext()).showDati(R.id.nav_notifiche);
        }
    }
}
