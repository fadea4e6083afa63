package it.daldelin.worker.ui.menu;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import it.daldelin.worker.ui.BaseActivity;

import java.util.HashMap;

/**
 * Represents a menu item (icon + title). When the users presses the item, the menu can open a new activity or replace the fragment of the main activity
 *
 */
public class MenuLink extends BaseMenuItem {

    public Class<? extends BaseActivity> activityClass;
    public Class<? extends Fragment> fragmentClass;
    public boolean fullScreen;
    private int id;

    @StringRes
    public int title;

    public int icons;

    private MenuLink() {
    }

    /**
     * crate a MenuLink that refer to a fragment
     */
    public static MenuLink fragment(int id, Class<? extends Fragment> fragmentClass, boolean fullScreen, boolean hasAuth) {
        return fragment(id, 0, fragmentClass, fullScreen, hasAuth, -1, -1);
    }

    /**
     * crate a MenuLink that refer to a fragment
     *
     */
    public static MenuLink fragment(int id, Class<? extends Fragment> fragmentClass, boolean needsAuthentication, int icons, int title) {
        // The icon is 0 and fullScreen false; only authentication, icons and title come from the
        // caller.
        return fragment(id, 0, fragmentClass, false, needsAuthentication, icons, title);
    }

    public static MenuLink fragment(int id, int resId, Class<? extends Fragment> fragmentClass) {

        // Icons and title are both -1.
        return fragment(id, resId, fragmentClass, false, false, -1, -1);
    }


    /**
     * crate a MenuLink that refer to a fragment
     *
     */
    private static MenuLink fragment(int id, int resId, Class<? extends Fragment> fragmentClass, boolean fullScreen, boolean hasAuth, int icons, int title) {
        MenuLink menuItem = new MenuLink();
        menuItem.id = id;
        menuItem.icon = resId;
        menuItem.fragmentClass = fragmentClass;
        menuItem.fullScreen = fullScreen;
        menuItem.needsAuthentication = hasAuth;
        menuItem.title = title;
        menuItem.icons = icons;
        return menuItem;
    }

    public static MenuLink activity(int id, Class<? extends BaseActivity> activityClass, int title) {
        // The icon resource is 0, and needsAuthentication stays false.
        return activity(id, 0, activityClass, title);
    }

    /**
     * crate a MenuLink that refer to a activity
     *
     */
    private static MenuLink activity(int id, int resId, Class<? extends BaseActivity> activityClass, int title) {
        MenuLink menuItem = new MenuLink();
        menuItem.id = id;
        menuItem.title = title;
        menuItem.icon = resId;
        menuItem.activityClass = activityClass;

        return menuItem;
    }

    public boolean needsAuthentication;

    public int getId() {
        return id;
    }


    /**
     * Stores the id as the inherited deepLinkId.
     */
    public void setPreselectedTab(String deepLinkId) {
        super.setDeepLinkId(deepLinkId);

    }


    public HashMap<String, String> dictionary = new HashMap<>();

    public void addArgument(String key, String value) {
        // Adding an existing key replaces its earlier value.
        dictionary.put(key, value);
    }

}
