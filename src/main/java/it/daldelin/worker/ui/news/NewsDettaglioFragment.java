/*
 * Empty BaseFragment subclass that NewsListFragment names as its detail-fragment type parameter.
 */
package it.daldelin.worker.ui.news;

import it.daldelin.worker.ui.BaseFragment;

public class NewsDettaglioFragment extends BaseFragment {
}
