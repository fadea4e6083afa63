/*
 * Lists the documents of one category in a swipe-to-refresh list, with each document's Bookmark as
 * its title. onCreate builds the filter from two sources: TipoDoc from the hosting activity's
 * "detail" extra, and the agent id held statically by ArchivioCategoryListFragment. startLoadData
 * sends that filter to BaseArchivioViewModel.fetchData with a cancellable callback. onResponse
 * adds the returned documents to the adapter, and onPause cancels any request still pending. A
 * scroll listener turns pull-to-refresh off while the first row is partly scrolled out of view.
 */
package it.daldelin.worker.ui.documento;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentiCategoriaModel;
import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.archivio.BaseArchivioViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryDocumentsListFragment extends BaseListRefreshFragment<TWArchivioDocumentoModel, DocumentoViewerTabsFragment, DocumentoActivity> implements ViewModelCallbacks<TWRispostaArchivioDocumentiModel>
{
  private static final int PAGE_SIZE = 6;
  private static final int LOADMORE_THREESHOLD = 1;

  private boolean hasMoreItems;

  private BaseArchivioViewModel mViewModel;
  private TWRichiestaArchivioDocumentiModel filtriRicerca;
  private CancellableModelCallback<TWRispostaArchivioDocumentiModel> loadingCancellableCallback;

  private MenuItem searchMenuItem;
  private TextView mSearchHeader;
  private SwipeRefreshLayout refreshLayout;
  private SearchView mSearchView;

  /**
   * Passes an empty argument bundle; setupFilter reads the category from the activity's intent,
   * not from these arguments.
   */
  public static CategoryDocumentsListFragment newInstance()
  {
    Bundle bundle = new Bundle();

    CategoryDocumentsListFragment fragment = new CategoryDocumentsListFragment();
    fragment.setArguments(bundle);

    return fragment;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_documenti_list, container, false);

    // The Swipe Refresh Layout, to make the list update itself when you swipe it
    refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_container);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorPrimary);

    // refreshLayout is passed as the parent, and the returned container is added to it below once
    // its list is found.
    View listContainer = super.onCreateView(inflater, refreshLayout, savedInstanceState);

    if (listContainer != null)
    {
      ListView listView = (ListView) listContainer.findViewById(android.R.id.list);

      if (listView != null)
      {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);

        refreshLayout.addView(listContainer);

        // The spinner shows from the start and stays on until stopRefresh runs from onResponse.
        refreshLayout.setRefreshing(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
          }

          @Override
          public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
          {
            // Swipe-to-refresh only when the list is scrolled to the top
            int topRowVerticalPosition =
                    (lw == null || lw.getChildCount() == 0) ?
                            0 : lw.getChildAt(0).getTop();
            refreshLayout.setEnabled(topRowVerticalPosition >= 0);
          }
        });
      }
    }
    return root;
  }

  @Override
  protected void stopRefresh()
  {
    // refreshLayout stays null until onCreateView has run, so a response reaching this method
    // earlier only skips the spinner.
    if ( refreshLayout != null )
      refreshLayout.setRefreshing(false);
  }

  @Override
  protected void fillView(TWArchivioDocumentoModel model, ViewHolder viewHolder, int position)
  {
    ItemViewHolder vh = (ItemViewHolder) viewHolder;

    String title = model.Bookmark;

    vh.textViewTitle.setText(title);
  }

  protected ItemViewHolder createViewHolder(View view)
  {
    return new ItemViewHolder(view);
  }

  @Override
  protected int getListItemLayout()
  {
    return R.layout.list_item_documenti;
  }

  @Override
  protected void startLoadData()
  {
    hasMoreItems = false;

    // A new view model is taken on each load, and the request carries the filter built by
    // setupFilter.
    mViewModel = BaseArchivioViewModel.newInstance(getActivity());

    // The reference is kept so onPause can cancel the pending request; onResponse clears it.
    loadingCancellableCallback = CancellableModelCallback.create(this);

    mViewModel.fetchData(filtriRicerca, loadingCancellableCallback);
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setupFilter();
    setHasOptionsMenu(true);
  }

  private void setupFilter()
  {
    filtriRicerca = new TWRichiestaArchivioDocumentiModel();

    // The category comes from the hosting activity's intent, from the same "detail" extra that
    // CategoryDocumentsActivity reads, not from this fragment's arguments.
    TWArchivioDocumentiCategoriaModel documentiCategoriaModel = (TWArchivioDocumentiCategoriaModel) getActivity().getIntent().getSerializableExtra("detail");

    // Without a category, the filter keeps the defaults of a new
    // TWRichiestaArchivioDocumentiModel.
    if(documentiCategoriaModel != null) {
      filtriRicerca.TipoDoc = documentiCategoriaModel.TipoDoc;
      // This is the static value set by ArchivioCategoryListFragment.resetListDocumenti and put
      // back to 0 in its onCreate. It is copied once here, so a later change does not reach this
      // filter.
      filtriRicerca.IdAgente = ArchivioCategoryListFragment.getIdAgente();
    }
  }

  @Override public void onResponse(TWRispostaArchivioDocumentiModel response)
  {
    // The spinner stops on every response, whether it succeeded or not and whether the fragment is
    // visible or not.
    stopRefresh();

    // When the fragment is not visible, the list and alerts are left alone; only the spinner and
    // the callback reference change.
    if (isVisible())
    {
      hideListLoading();

      if (response.isOk())
      {
        // mItems and mAdapter are created here if no earlier step made them, and the documents are
        // added after any items already present.
        synchronized (this)
        {
          if (mItems == null)
          {
            mItems = new ArrayList<>();
          }

          if (mAdapter == null)
          {
            mAdapter = new BaseListFragment.Adapter(getActivity(), mItems, this);
          }

          mAdapter.addAll(response.Dati);
        }
      }
      else
      {
        // A failed response shows its descrizione text and leaves the list unchanged.
        showAlert(response.descrizione);
      }
    }

    // Cleared so that a later onPause does not cancel a request that has already answered.
    loadingCancellableCallback = null;
  }

  @Override
  public void onStart()
  {
    // getView is null when onCreateView returned no view, and the header lookup is then skipped.
    if (getView() != null)
    {
      mSearchHeader = (TextView) getView().findViewById(R.id.search_header);
    }

    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Makes sure mItems exists before a response builds the adapter around it.
    if (mItems == null)
    {
      mItems = new ArrayList<>();
    }
  }

  @Override
  public void onPause()
  {
    cancelLoadingCallback();
    super.onPause();
  }

  /**
   * Cancels and forgets the pending callback, and does nothing when no request is in flight.
   */
  private void cancelLoadingCallback()
  {
    if (loadingCancellableCallback != null)
    {
      loadingCancellableCallback.cancel();
      loadingCancellableCallback = null;
    }
  }

  @Override
  protected Type getListType()
  {
    return new TypeToken<List<TWArchivioDocumentoModel>>(){}.getType();
  }

  public class ItemViewHolder extends ViewHolder
  {
    public final TextView textViewTitle;
    public final TextView textViewSubtitle;

    public ItemViewHolder(View view)
    {
      super();
      textViewTitle = (TextView) view.findViewById(android.R.id.text1);
      textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
    }
  }
}
