/*
 * Shows a paged list of TWAnnunciModel entries and lets the user filter it through a search
 * dialog. One TWRichiestaAnnunciModel, held in filtriRicerca, is the shared request. onCreate sets
 * its page size, the dialog or search view writes its filter fields, and loadMoreData puts the
 * last shown item's id into idAnnuncio before asking for the next page. startLoadData passes that
 * request to a new BaseAnnunciViewModel with a cancellable callback, and onResponse appends the
 * page, updates the results header and decides whether more pages remain. onPause cancels a
 * pending request and detaches scroll paging, which onResume reattaches.
 */
package it.daldelin.worker.ui.announces;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.StringManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.announces.BaseAnnunciViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnnunciListFragment
        extends BaseListFragment<TWAnnunciModel, AnnunciDettaglioFragment, AnnunciDettaglioActivity>
        implements ViewModelCallbacks<TWRispostaAnnunciModel>,
                   AbsListView.OnScrollListener,
                   SearchView.OnQueryTextListener,
                   SearchView.OnCloseListener,
                   MenuItemCompat.OnActionExpandListener,
                   View.OnClickListener,
                   AnnunciSearchDialog.Delegate {

    private static final String TAG = "AnnunciListFragment";

    private static final String PARAM_SEARCHABLE = "PARAM_SEARCHABLE";
    /**
     * Sent as take in every request, so each fetch asks for at most six entries.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * How many rows may remain below the last visible one before the next page is requested.
     */
    private static final int LOADMORE_THREESHOLD = 1;

    /**
     * Non-null exactly while a request is in flight; isLoading tests it, and onResponse and
     * cancelLoadingCallback reset it to null.
     */
    private CancellableModelCallback<TWRispostaAnnunciModel> loadingCancellableCallback;

    private BaseAnnunciViewModel mViewModel;

    /**
     * True only after a response shows fewer held items than TotalCount, or after a pending
     * request was cancelled; startLoadData resets it to false.
     */
    private boolean hasMoreItems;
    private SearchView mSearchView;
    private MenuItem searchMenuItem;
    private TextView mSearchResultsHeader;

    private Button mSearchParametersHeader;

    /**
     * The request object shared by every load; its fields are changed in place, and
     * getCurrentSearch hands out this same instance.
     */
    private TWRichiestaAnnunciModel filtriRicerca;

    /**
     * Set by onSubmit when any filter field is filled; createResultString reads it to choose
     * between a counted and a fixed header.
     */
    private boolean filtered = false;

    public static AnnunciListFragment newInstance(boolean searchable) {
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SEARCHABLE, searchable);
        AnnunciListFragment fragment = new AnnunciListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_annunci_list, null);
        FrameLayout listContainer = (FrameLayout) root.findViewById(R.id.list_container);
        // The base list view is inflated with listContainer as parent and then added to it
        // explicitly below.
        View listView = super.onCreateView(inflater, listContainer, savedInstanceState);

        if (listView != null) {
            // MATCH_PARENT for both sizes, so the base list fills the container from this layout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(layoutParams);
            listContainer.addView(listView);
        }

        return root;
    }

    protected void fillView(TWAnnunciModel element, ViewHolder viewHolder, int position) {
        CandidatureViewHolder vh = (CandidatureViewHolder) viewHolder;
        String title = element.Posizione;
        // The title passes through StringManager.convert, while the subtitle is set unchanged.
        vh.textViewTitle.setText(StringManager.convert(title));
                vh.textViewSubtitle.setText(element.LuoghiLavoro);
            }

    protected CandidatureViewHolder createViewHolder(View view) {
        return new CandidatureViewHolder(view);
    }

    protected int getListItemLayout() {
        return R.layout.list_item_annunci;
    }

    @Override
    protected void startLoadData() {
        // Wrapped in runOnUiThread so callers on any thread can start a load, since the body
        // touches views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasMoreItems) {
                    hideListLoading();
                }
                // Cleared before the request goes out, so paging stays off until onResponse finds
                // the list still short of TotalCount.
                hasMoreItems = false;
                showEmptyLayout(false);
                // A new view model is created for each request.
                mViewModel = BaseAnnunciViewModel.newInstance(getActivity());

                // The new callback is stored before fetchData runs, so isLoading is already true
                // and onScroll cannot start a second request meanwhile.
                loadingCancellableCallback = CancellableModelCallback.create(AnnunciListFragment.this);

                showListLoading();
                mViewModel.fetchData(filtriRicerca, loadingCancellableCallback);
            }
        });
    }

    private boolean isLoading() {
        return loadingCancellableCallback != null;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Remaining rows are totalItemCount minus (firstVisibleItem + visibleItemCount); for
        // example 6 items with rows 2 to 4 visible gives 6 - (2 + 3) = 1, which meets the
        // threshold.
        if (!isLoading() && LOADMORE_THREESHOLD >= totalItemCount - (firstVisibleItem + visibleItemCount)) {
            loadMoreData();
        }
    }

    private void loadMoreData() {
        if (hasMoreItems) {
            // index > 0 requires at least two held items; with 6 items the id of item 5 becomes
            // the next page's starting point.
            int index = mItems.size() - 1;
            if (index > 0) {
                int lastIdAnnuncio = mItems.get(index).IDAnnunci;
                filtriRicerca.idAnnuncio = lastIdAnnuncio;
                startLoadData();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        applyQuery(query);
        mSearchView.clearFocus();
        return true;
    }

    /**
     * Discards all current filters, keeping only the typed text as mansione, and reloads from an
     * empty list.
     */
    private void applyQuery(String query) {
        hasMoreItems = false;
        if (mItems != null) {
            mItems.clear();
        }
        if (mAdapter != null) {
            mAdapter.clear();
        }

        filtriRicerca = new TWRichiestaAnnunciModel();
        setupFilter();
        filtriRicerca.mansione = query;



        startLoadData();
    }

    /**
     * Keeps the current filter fields, unlike applyQuery(String), reapplies the page size and
     * starts again from the first page.
     */
    private void applyQuery() {
        hasMoreItems = false;
        if (mItems != null) {
            mItems.clear();
        }
        if (mAdapter != null) {
            mAdapter.clear();
        }

        setupFilter();
        filtriRicerca.idAnnuncio = 0;

        startLoadData();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning true without acting means typing never searches; only submit does.
        return true;
    }

    @Override
    public boolean onClose() {
        // Closing the search view clears the query and reloads the unfiltered list; false leaves
        // the view's own close handling in place.
        applyQuery("");
        return false;
    }

    private void clearFocus() {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        if (!isEmptySearch()) {
            // Posting defers setQuery until after the expand has been handled; false as the second
            // argument keeps it from submitting a new search.
            mSearchView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.setQuery(filtriRicerca.mansione, false);
                }
            });
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        applyQuery("");
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mSearchParametersHeader == v) {
            showSearchDialog();
        } else {
            Log.d(TAG, "Unsupported click");
        }
    }

    private void showSearchDialog() {
        final FragmentManager fm = getChildFragmentManager();
        // Any dialog still attached under the same tag is removed first, so two search dialogs are
        // never stacked.
        final Fragment stale = fm.findFragmentByTag("search_annunci");

        if (stale != null) {
            fm.beginTransaction().remove(stale).commit();
        }

        final AnnunciSearchDialog dialog;
        // The dialog starts from the last submitted bean, or from a blank one before the first
        // submit.
        if (mCurrentSearchBean == null) {
            dialog = AnnunciSearchDialog.newInstance(new AnnunciSearchDialog.SearchBean());
        } else {
            dialog = AnnunciSearchDialog.newInstance(mCurrentSearchBean);
        }

        dialog.show(getChildFragmentManager(), "search_annunci");
    }

    private AnnunciSearchDialog.SearchBean mCurrentSearchBean;

    @Override
    public TWRichiestaAnnunciModel getCurrentSearch() {
        return filtriRicerca;
    }

    @Override
    public void onSubmit(AnnunciSearchDialog.SearchBean searchBean) {
        // Only these four fields are copied; take and idAnnuncio are set again by applyQuery().
        filtriRicerca.mansione = searchBean.paramMansione;
        filtriRicerca.regione = searchBean.paramRegione;
        filtriRicerca.provincia = searchBean.paramProvincia;
        filtriRicerca.idMansione = searchBean.paramSettore;

        mCurrentSearchBean = searchBean;

        // When all filters are empty, the results header is hidden and the button shows the hint
        // again instead of the bean's text.
        if (isEmptySearch()) {
            filtered = false;

            mSearchResultsHeader.setVisibility(View.GONE);
            mSearchParametersHeader.setText(getString(R.string.announce_search_hint));
        } else {
            filtered = true;
            mSearchParametersHeader.setText(searchBean.asString());
        }

        applyQuery();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu passed in is emptied rather than filled, so the header button is the visible
        // search entry.
        menu.clear();
    }

    @Deprecated
    private void setupSearchView() {
        if (mSearchView != null) {
            // Listeners are detached while iconified state and query are changed, so those changes
            // do not call onClose or onQueryTextSubmit and trigger a reload.
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setOnCloseListener(null);

            mSearchView.setIconifiedByDefault(false);

            final String userQuery = filtriRicerca.mansione;

            if (TextUtils.isEmpty(userQuery)) {
                mSearchView.setIconified(true);
            } else {
                MenuItemCompat.expandActionView(searchMenuItem);
                mSearchView.setIconified(false);

                mSearchView.setQuery(userQuery, false);
            }

            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
            mSearchView.clearFocus();
        }
    }

    @Override
    public void onResponse(TWRispostaAnnunciModel response) {
        // A response arriving while the fragment is not visible is ignored, but the callback field
        // is still cleared below, so paging is not blocked.
        if (isVisible()) {

            hideListLoading();
            if (response.isOk()) {
                // A TotalCount of zero takes the empty-layout branch instead of the results
                // header.
                if (response.TotalCount > 0) {
                    if (mItems == null) {
                        mItems = new ArrayList<>();
                    }

                    if (mAdapter == null) {
                        mAdapter = new Adapter(getActivity(), mItems, this);
                    }

                    mAdapter.addAll(response.Annunci);

                    // Aggiorna l'header.

                    final String searchHeaderText = createResultString(response.TotalCount);
                    mSearchResultsHeader.setText(searchHeaderText);
                    mSearchResultsHeader.setVisibility(View.VISIBLE);

                    // For example, with TotalCount 14, after the first page 6 < 14 turns paging
                    // on, and once 14 are held it stays off.
                    if (mItems.size() < response.TotalCount) {
                        hasMoreItems = true;
                    }

                } else {
                    setEmptyLayout(R.drawable.board_empty, getString(R.string.announce_results_zero));
                    showEmptyLayout(true);

                    mSearchResultsHeader.setVisibility(View.GONE);
                }
            } else {
                // A failed response only shows its descrizione; the list and hasMoreItems keep the
                // values startLoadData left.
                showAlert(response.descrizione);
            }
        }
        loadingCancellableCallback = null;
    }

    private String createResultString(int found) {
        String searchHeaderText;
        // A count of 1 always gets the counted plural; larger counts get it only when a filter is
        // active, otherwise the fixed heading.
        if (found == 0) {
            searchHeaderText = getResources().getString(R.string.announce_results_zero);
        } else if (found == 1) {
            searchHeaderText = getResources().getQuantityString(R.plurals.announce_results, found, found);
        } else {
            if (filtered) {
                searchHeaderText = getResources().getQuantityString(R.plurals.announce_results, found, found);
            } else {
                searchHeaderText = "Offerte di Lavoro Trovate";
            }
        }
        return searchHeaderText;
    }

    /**
     * True only when mansione, provincia and regione are all empty and idMansione is zero or
     * negative.
     */
    private boolean isEmptySearch() {
        boolean vuot = true;
        vuot = vuot && TextUtils.isEmpty(filtriRicerca.mansione);
        vuot = vuot && TextUtils.isEmpty(filtriRicerca.provincia);
        vuot = vuot && TextUtils.isEmpty(filtriRicerca.regione);
        vuot = vuot && (filtriRicerca.idMansione <= 0);

        return vuot;
    }

    private boolean isSearchable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is built here, before onStart, because onStart's isEmptySearch reads its
        // fields.
        filtriRicerca = new TWRichiestaAnnunciModel();
        setupFilter();

        setHasOptionsMenu(true);

        // Records one analytics hit each time the fragment is created.
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_annunci));
    }

    private void setupFilter() {
        filtriRicerca.take = PAGE_SIZE;

    }

    @Override
    public void onStart() {
        if (getView() != null) {
            // The header views are looked up before super.onStart and used by onSubmit and
            // onResponse afterwards.
            mSearchResultsHeader = (TextView) getView().findViewById(R.id.search_results_header);
            mSearchParametersHeader = (Button) getView().findViewById(R.id.search_parameters_header);
        }


        if (isSearchable()) {
            mSearchParametersHeader.setOnClickListener(this);
            mSearchParametersHeader.setVisibility(View.VISIBLE);

            // With an active filter, the button keeps the bean text that onSubmit set.
            if (isEmptySearch()) {
                mSearchParametersHeader.setText(getString(R.string.announce_search_hint));
            }

        } else {
            mSearchParametersHeader.setVisibility(View.GONE);
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps mItems non-null so loadMoreData and onResponse can read its size before the first
        // response.
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        // Attaching the listener here makes scroll-driven paging active only between onResume and
        // onPause.
        getListView().setOnScrollListener(this);
    }

    @Override
    public void onPause() {
        // A pending request is cancelled on pause, and the scroll listener is detached until
        // onResume, whose scroll callback asks again for the page that was cancelled.
        cancelLoadingCallback();
        getListView().setOnScrollListener(null);

        super.onPause();
    }

    private void cancelLoadingCallback() {
        if (loadingCancellableCallback != null) {
            loadingCancellableCallback.cancel();
            loadingCancellableCallback = null;
            // The cancelled page never arrived, so paging is turned back on to let loadMoreData
            // request it again.
            hasMoreItems = true;
        }
    }

    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the List<TWAnnunciModel> element type that a
        // plain List class literal would lose.
        return new TypeToken<List<TWAnnunciModel>>() {}.getType();
    }

    public class CandidatureViewHolder extends ViewHolder {

        public final TextView textViewTitle;
        public final TextView textViewSubtitle;

        public CandidatureViewHolder(View view) {
            // The row layout must provide the platform ids text1 and text2 for the title and
            // subtitle.
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
        }
    }

}
