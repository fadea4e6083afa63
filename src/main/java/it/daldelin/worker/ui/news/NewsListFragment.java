/*
 * Lists news items in a refreshable list. startLoadData asks BaseNewsViewModel for all news
 * through a cancellable callback. onResponse stores the items, builds the adapter, and computes a
 * list height that it reports to the parent fragment, while fillView binds each row. onPause
 * cancels the callback, and reload lets callers start a fresh load. Taps go to NewsFeedHelper
 * together with the row's image, title and date views.
 */
package it.daldelin.worker.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.NewsFeedHelper;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.news.BaseNewsViewModel;

import java.lang.reflect.Type;
import java.util.List;

public class NewsListFragment extends BaseListRefreshFragment<TWNewsFeedModel, NewsDettaglioFragment, NewsDettaglioActivity> implements ViewModelCallbacks<TWRispostaNewsFeedModel> {


    /**
     * Height in pixels returned by getHeightList; it keeps this default until a response with a
     * non-null list replaces it.
     */
    private int height = 1800;

    /**
     * Implemented by the parent fragment, which receives the list height in pixels after each
     * load.
     */
    public interface onDataLoaded {
        void resizeLayout(int height);
    }

    onDataLoaded listener;

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);

        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_news));
    }

    @Override
    protected Type getListType() {
        return new TypeToken<List<TWNewsFeedModel>>(){}.getType();
    }

    @Override
    protected void fillView(TWNewsFeedModel model, BaseListFragment.ViewHolder viewHolder, int position) {
        final NewsListFragment.NewsViewHolder holder = (NewsListFragment.NewsViewHolder) viewHolder;
        holder.textViewTitle.setText(model.Titolo);
        holder.textViewInfo.setText(DateUtils.toSmartDateString(model.DatePublic));

        //TODO: Va letto il dato dal server TipoMultimedia perchè non è detto che gli articoli siano sempre con Immagine
        //Mostro una immagine piu grande in base al tipo di immagine che ho
        if(model.TipoMaster == 1) {  //Controllare se è ARTICOLO
            // The branches are checked in order, so an item with TipoMaster 1 gets the news image
            // even if its TipoMultimedia is 2; every other item falls back to the small feed
            // image.
            ImageLoader.getInstance().displayImage(model.getImageUriNews(), holder.image);
        }else if (model.TipoMultimedia == 2) { //Controllare se è VIDEO
            ImageLoader.getInstance().displayImage(model.getImageUriVideo(), holder.image);
        }
        else { //Mostro una immagine piccolo
            ImageLoader.getInstance().displayImage(model.getImageUriNewsFeed(), holder.image);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This reads the parent fragment, not the activity. A null parent leaves callback null,
        // and a parent that does not implement onDataLoaded makes the cast throw
        // ClassCastException.
        callback = (onDataLoaded) getParentFragment();
    }

    private onDataLoaded callback = null;

    public int getHeightList() {
        return height;
    }

    /**
     * Example: item dimension 300 px, densityDpi 480. 300 - 39 = 261, 480 / 160 = 3, 3 * 261 =
     * 783, halved to 391, so 10 items give 3910. At 420 dpi the factor is 2.625.
     */
    private void setHeightList(int count) {
        int height_news = (int) getResources().getDimension(R.dimen.height_item_layout);
        height_news = height_news - 39;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int newsHeightDp = Math.round(metrics.densityDpi / 160f * height_news);
        newsHeightDp = newsHeightDp / 2;
        // A count of zero gives a height of zero.
        height = newsHeightDp * count;

        // The parent is notified only when onAttach found one.
        if(callback != null)
            callback.resizeLayout(height);
    }

    @Override
    protected NewsListFragment.NewsViewHolder createViewHolder(View v) {
        return new NewsListFragment.NewsViewHolder(v);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_news;
    }

    private final BaseNewsViewModel mViewModel = BaseNewsViewModel.newInstance(getActivity());
    CancellableModelCallback<TWRispostaNewsFeedModel> callbackNews;
    @Override
    protected void startLoadData() {
        // A fresh callback is created for each load; onPause cancels it and clears the field.
        callbackNews = CancellableModelCallback.create(this);
        TWRichiestaNewsFeedModel richiesta = new TWRichiestaNewsFeedModel();
        richiesta.TipoNews = 0; //Prendo tutte le notizie
        mViewModel.fetchDataFeed(richiesta, callbackNews);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callbackNews != null) {
            callbackNews.cancel();
            callbackNews = null;
        }
    }

    @Override
    protected boolean shouldOverrideDetailNavigation() {
        // Returning true opts into overrideDetailNavigation for opening an item.
        return true;
    }

    @Override
    protected void overrideDetailNavigation(TWNewsFeedModel item, View v) {
        // The host activity must be a HomeActivity or the cast throws. The three views come from
        // the tapped row and are handed over with the item.
        new NewsFeedHelper((HomeActivity)getActivity(), v.findViewById(R.id.image_news), v.findViewById(R.id.text_news_list_title), v.findViewById(R.id.text_news_list_date)).handle(item);
    }

    /**
     * Caches the row's image and text views once per row view, so fillView does not look them up
     * again.
     */
    public class NewsViewHolder extends BaseListFragment.ViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewInfo;
        public final ImageView image;

        public NewsViewHolder(View view) {
            this.view = view;
            textViewTitle = (TextView) view.findViewById(R.id.text_news_list_title);
            textViewInfo = (TextView) view.findViewById(R.id.text_news_list_date);
            image = (ImageView) view.findViewById(R.id.image_news);
        }
    }

    @Override
    public void onResponse(TWRispostaNewsFeedModel response) {
        // Responses that arrive while the fragment is not visible are dropped, and the refresh and
        // loading indicators are left as they are.
        if (isVisible()) {
            stopRefresh();
            hideListLoading();
            if (response != null) {
                mItems = response.NewsFeed;
                if (mItems != null) {
                    // The adapter is rebuilt on each response, and the height is computed from its
                    // count; for example, 10 items at 391 px each give 3910.
                    mAdapter = new Adapter(getActivity(), mItems, this);

                    setHeightList(mAdapter.getCount());
                }
            }
        }
    }

    /**
     * Starts a new fetch of all news, the same way startLoadData does.
     */
    public void reload() {
        startLoadData();
    }
}
