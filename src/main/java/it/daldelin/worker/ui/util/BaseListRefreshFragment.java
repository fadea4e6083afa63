/*
 * Wraps the list built by BaseListFragment in a SwipeRefreshLayout so that pulling down reloads
 * the data through startLoadData. onCreateView inflates a layout that holds the refresh container
 * and two header views. It then lets the base class build its list inside that container, adds the
 * list to it and starts the spinner. stopRefresh ends the spinner, and pull-to-refresh is enabled
 * only while the list is scrolled to its top.
 */
package it.daldelin.worker.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;

import java.io.Serializable;

public abstract class BaseListRefreshFragment<T extends Serializable, TDettaglioFragment extends Fragment, TDettaglioActivity extends Activity> extends BaseListFragment<T, TDettaglioFragment, TDettaglioActivity>
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    protected Button searchButton;
    protected TextView resultsNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.refresh_list, container, false);
        searchButton = (Button) v.findViewById(R.id.search_parameters_header);
        resultsNum = (TextView) v.findViewById(R.id.search_results_header);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.list_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimaryDark,
                R.color.colorPrimary);

        // The refresh container is passed as the parent, so the base view is inflated against it.
        // The base view is added, and the spinner started, only when it contains a ListView.
        View view = super.onCreateView(inflater, refreshLayout, savedInstanceState);
        if (view != null) {
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            if (listView != null) {

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listView.setLayoutParams(layoutParams);

                refreshLayout.addView(view);
                refreshLayout.setRefreshing(true);

                // Il refresh è abilitato solo quando la lista è in cima
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // An empty list counts as being at the top (0). A first child whose top is
                        // negative, meaning it is partly scrolled off screen, disables refresh so
                        // the swipe scrolls the list instead.
                        int topRowVerticalPosition =
                                (view == null || view.getChildCount() == 0) ?
                                        0 : view.getChildAt(0).getTop();
                        refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                    }
                });
            }
        }

        // The inflated root is returned rather than the base view, so the headers and the refresh
        // container wrap the list.
        return v;
    }


    @Override
    public void onRefresh() {
        startLoadData();
    }

    protected void stopRefresh() {
        if (refreshLayout!=null)
            refreshLayout.setRefreshing(false);
    }
}
