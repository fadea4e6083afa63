package it.daldelin.worker.ui.menu;

import java.util.List;

/**
 * Represent a group of MenuLinks
 *
 */
public class MenuGroup extends BaseMenuItem {
    /**
     * Links shown together under this group's title and icon.
     */
    public List<MenuLink> menuLinks;
}
