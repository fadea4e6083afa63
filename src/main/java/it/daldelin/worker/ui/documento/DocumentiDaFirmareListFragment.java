/*
 * Lists the documents to be signed. Each row shows LinkLabel as its title and DateIns as a short
 * date beneath it. The agent id comes from the "IdAgente" argument set by newInstance. Each
 * onResume starts a fetch through BaseDocumentiViewModel with a cancellable callback, and onPause
 * cancels it. onResponse fills the adapter or, when an empty list gets no documents back, shows a
 * folder-empty placeholder. resetListDocumenti switches the agent, clears the list and loads
 * again.
 */
package it.daldelin.worker.ui.documento;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWDocumentoDaFirmareModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDocumentiModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.documento.BaseDocumentiViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DocumentiDaFirmareListFragment extends BaseListRefreshFragment<TWDocumentoDaFirmareModel, DocumentoViewerTabsFragment, DocumentoActivity> implements ViewModelCallbacks<TWRispostaDocumentiModel>, SwipeRefreshLayout.OnRefreshListener
{
  private static final int PAGE_SIZE = 6;
  private static final int LOADMORE_THREESHOLD = 1;

  private boolean hasMoreItems;

  private BaseDocumentiViewModel mViewModel = BaseDocumentiViewModel.newInstance(getActivity());
  private TWRichiestaDocumentiModel filtriRicerca;
  private CancellableModelCallback<TWRispostaDocumentiModel> loadingCancellableCallback;

  private MenuItem searchMenuItem;
  private TextView mSearchHeader;
  private SearchView mSearchView;
  private int idAgente;
  private boolean empty=false;

  /**
   * The agent id is stored in the arguments so setupFilter can read it in onCreate, and it is kept
   * when the fragment is recreated.
   */
  public static DocumentiDaFirmareListFragment newInstance(int idAgente)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("IdAgente", idAgente);

    DocumentiDaFirmareListFragment documentiDaFirmareListFragment = new DocumentiDaFirmareListFragment();
    documentiDaFirmareListFragment.setArguments(bundle);

    return documentiDaFirmareListFragment;
  }

  @Override
  protected void fillView(TWDocumentoDaFirmareModel model, ViewHolder viewHolder, int position)
  {
    ItemViewHolder vh = (ItemViewHolder) viewHolder;

    String title = model.LinkLabel;

    vh.textViewTitle.setText(title);

    // The second text line holds DateIns, formatted by DateUtils.toShortDateString.
    vh.textViewSubtitle.setText(DateUtils.toShortDateString(model.DateIns));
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

    // The reference is kept so onPause can cancel this request; onResponse clears it.
    loadingCancellableCallback = CancellableModelCallback.create(this);

    mViewModel.fetchData(filtriRicerca, loadingCancellableCallback);
  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setupFilter();
    setHasOptionsMenu(true);

    AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_documenti));
  }

  private void setupFilter()
  {
    filtriRicerca = new TWRichiestaDocumentiModel();

    // The default is -1 when the argument is missing. Example: newInstance(0) stores 0, so
    // idAgente > 0 is false and IdAgente keeps the request's default; newInstance(42) puts 42 into
    // the filter.
    idAgente = getArguments().getInt("IdAgente", -1);

    if(idAgente > 0)
    {
      filtriRicerca.IdAgente = idAgente;
    }
  }

  @Override public void onResponse(TWRispostaDocumentiModel response)
  {
    stopRefresh();

    if (isVisible())
    {
      hideListLoading();

      if (response.isOk())
      {

        if(mItems != null && mItems.size()>0) {
          mItems = new ArrayList<TWDocumentoDaFirmareModel>();
          mAdapter = new BaseListFragment.Adapter(getActivity(), mItems, this);
          if(response.Dati.size()>0){
            mAdapter.addAll(response.Dati);
          }else{
            mAdapter.addAll(new ArrayList<TWDocumentoDaFirmareModel>());
          }
        }else{

          // On a list that holds nothing, returned documents fill the adapter, while an empty
          // answer shows the placeholder instead.
          if(response.Dati.size()>0) {
            // The placeholder of an earlier empty load gives way to the documents.
            showEmptyLayout(false);
            synchronized (this) {
              if (mItems == null) {
                mItems = new ArrayList<>();
              }

              if (mAdapter == null) {
                mAdapter = new BaseListFragment.Adapter(getActivity(), mItems, this);
              }

              mAdapter.addAll(response.Dati);
            }
          }else{
            // The image and text are set before the empty layout is made visible.
            setEmptyLayout(R.drawable.folder_empty, getString(R.string.documento_empty));
            showEmptyLayout(true);
          }
        }
      }
      else
      {
        // A failed response shows its descrizione text and leaves the list and placeholder as they
        // were.
        showAlert(response.descrizione);
      }
    }

    // Cleared so that a later onPause does not cancel a request that has already answered.
    loadingCancellableCallback = null;
  }

  @Override
  public void onStart()
  {
    mSearchHeader = (TextView) getView().findViewById(R.id.search_header);

    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (mItems == null)
    {
      mItems = new ArrayList<>();
    }

    // Every resume starts a new fetch, so coming back to the screen reloads the documents; onPause
    // cancels the fetch if it has not answered.
    startLoadData();
  }

  @Override
  public void onPause()
  {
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
    return new TypeToken<List<TWDocumentoDaFirmareModel>>(){}.getType();
  }

  public void resetListDocumenti(int idAgente)
  {
    // Before onCreate builds the filter, the new id is not stored.
    if(filtriRicerca != null)
      filtriRicerca.IdAgente = idAgente;
    if (mAdapter != null)
    {
      mAdapter.clear();
    }
    // The placeholder is hidden and the loading view shown while the documents for the new agent
    // are fetched.
    showEmptyLayout(false);
    showListLoading();
    startLoadData();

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
