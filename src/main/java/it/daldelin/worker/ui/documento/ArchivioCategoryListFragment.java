package it.daldelin.worker.ui.documento;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentiCategoriaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.archivio.BaseArchivioViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the document categories. A swipe refresh or resetListDocumenti starts a new fetch, and
 * each response replaces the categories in the adapter.
 */
public class ArchivioCategoryListFragment extends BaseListFragment<TWArchivioDocumentiCategoriaModel, CategoryDocumentsListFragment, CategoryDocumentsActivity> implements ViewModelCallbacks<TWRispostaArchivioDocumentiCategorieModel>, SwipeRefreshLayout.OnRefreshListener
{
  private boolean hasMoreItems;

  private BaseArchivioViewModel mViewModel;
  private TWRichiestaArchivioDocumentiModel filtriRicerca;
  private CancellableModelCallback<TWRispostaArchivioDocumentiCategorieModel> loadingCancellableCallback;

  private SwipeRefreshLayout refreshLayout;
  /**
   * This value is static, so it is shared by every instance. CategoryDocumentsListFragment reads
   * it through getIdAgente() to filter its request. Each new list sets it back to 0, until
   * resetListDocumenti is called.
   */
  private static int ID_AGENTE = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_documenti_list, container, false);

    refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_container);
    refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorSecondary, R.color.colorPrimaryDark, R.color.colorPrimary);

    refreshLayout.setOnRefreshListener(this);

    // The base list is built with the refresh layout as its parent. It is then given MATCH_PARENT
    // params and added by hand, so it fills the swipe area.
    View listView = super.onCreateView(inflater, refreshLayout, savedInstanceState);

    if (listView != null)
    {
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      listView.setLayoutParams(layoutParams);

      refreshLayout.addView(listView);

      refreshLayout.setRefreshing(true);
    }

    return root;
  }

  @Override
  public void onRefresh()
  {
    startLoadData();
  }

  @Override
  protected void fillView(TWArchivioDocumentiCategoriaModel model, ViewHolder viewHolder, int position)
  {
    ItemViewHolder vh = (ItemViewHolder) viewHolder;

    String title = model.Descrizione;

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

    mViewModel = BaseArchivioViewModel.newInstance(getActivity());

    // Each load gets its own callback, so onPause cancels only the request still in flight. A
    // load still in flight is cancelled first, so its answer does not land after this one.
    cancelLoadingCallback();
    loadingCancellableCallback = CancellableModelCallback.create(this);

    showListLoading();

    mViewModel.fetchDataCategories(filtriRicerca, loadingCancellableCallback);
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    filtriRicerca = new TWRichiestaArchivioDocumentiModel();
    ID_AGENTE = 0;

    AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_documenti_categorie));
  }

  @Override public void onResponse(TWRispostaArchivioDocumentiCategorieModel response)
  {
    // A response that arrives while the fragment is not visible leaves the UI untouched, the
    // refresh indicator aside. The callback reference is still cleared below.
    if (refreshLayout != null)
      refreshLayout.setRefreshing(false);

    if (isVisible())
    {
      hideListLoading();

      if (response.isOk())
      {
        // The list and adapter are created lazily. Results replace the categories shown, so a
        // reload does not repeat them.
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

          mAdapter.clear();
          mAdapter.addAll(response.Dati);
        }
      }
      else
      {
        showAlert(response.descrizione);
      }
    }

    // Cleared so a later onPause does not cancel a request that has already answered.
    loadingCancellableCallback = null;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (mItems == null)
    {
      mItems = new ArrayList<>();
    }


  }


  @Override
  public void onPause()
  {
    // The pending request is cancelled before the fragment leaves the foreground.
    cancelLoadingCallback();
    super.onPause();
  }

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
    return new TypeToken<List<TWArchivioDocumentiCategoriaModel>>(){}.getType();
  }

public void resetListDocumenti(int idAgente)
{
  // This can run before onCreate has built the filter, so it is created here if missing.
  if (filtriRicerca == null)
  {
    filtriRicerca = new TWRichiestaArchivioDocumentiModel();
  }
  filtriRicerca.IdAgente = idAgente;

  // Kept static so the category detail screen, opened in another activity, filters by the same
  // agent.
  ID_AGENTE = idAgente;

  // Old categories are cleared so the new agent's results are not appended to them.
  if (mAdapter != null)
  {
    mAdapter.clear();
  }

  startLoadData();
}

  public static final int getIdAgente()
  {
    return ID_AGENTE;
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
