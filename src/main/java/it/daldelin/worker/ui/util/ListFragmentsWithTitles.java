/*
 * Keeps fragments together with their titles, in the order they are added, each pair wrapped in a
 * holder that cannot change.
 */
package it.daldelin.worker.ui.util;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

class ListFragmentsWithTitles {

    private final List<ItemListFragmentWithTitles> fragmentLists = new ArrayList<>();

    public ListFragmentsWithTitles() {
        super();
    }

    public void addItem(final Fragment fragment, final String title) {
        fragmentLists.add(new ItemListFragmentWithTitles(fragment, title));
    }

    /**
     * Holder for one fragment and its title; both fields are fixed at construction.
     */
    private class ItemListFragmentWithTitles {

        private final Fragment fragment;
        private final String title;

        public ItemListFragmentWithTitles(final Fragment fragment, final String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

}
