package it.daldelin.worker.ui.menu;

import android.support.annotation.DrawableRes;

/**
 * BaseMenuItem has required fields to inflate and manage correctly the menu
 */
public abstract class BaseMenuItem {
    public String title;
    /**
     * Package-private; set by the MenuLink factories from their resId argument.
     */
    @DrawableRes
    int icon;

    public String deepLinkId;

    public void setDeepLinkId(String deepLinkId) {
        this.deepLinkId = deepLinkId;
    }
}
