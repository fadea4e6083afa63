/*
 * Sends news requests through TrenkPlusClient and routes the replies back by tag. Each public
 * method saves its callback in a field and issues a request tagged 0, 1 or 66. Both response hooks
 * run the base handling first, then pick the callback by tag and a non-null check. On success they
 * also check the response's runtime type.
 */
package it.daldelin.worker.viewmodels.news;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class NewsViewModel extends BaseNewsViewModel
{
    /**
     * The tags must stay distinct, because they are the only link between a response and the
     * callback field it is sent to.
     */
    private static final int TAG_GET_NEWS = 0;
    private static final int TAG_GET_NEWS_FEED = 1;
    private static final int TAG_GET_LOG = 66;

    /**
     * Callbacks stay set after use, so a later response with the same tag reaches the most
     * recently registered one.
     */
    private ViewModelCallbacks<TWRispostaNewsModel> callbackNews;
    private ViewModelCallbacks<TWRispostaNewsFeedModel> callbackNewsFeed;
    private ViewModelCallbacks<TWRispostaBaseModel> callbackNewsFeedLog;

    public NewsViewModel(Context context)
    {
        super(context);
    }

    @Deprecated
    public void fetchData(ViewModelCallbacks<TWRispostaNewsModel> callback)
    {
        this.callbackNews = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_NEWS).request(TrenkPlusAPI.getNews());
    }

    public void fetchDataFeed(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaNewsFeedModel> callback)
    {
        this.callbackNewsFeed = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_NEWS_FEED).request(TrenkPlusAPI.getNewsFeed(requestModel));
    }

    public void getNewsFeedLog(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaBaseModel> callback)
    {
        this.callbackNewsFeedLog = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_LOG).request(TrenkPlusAPI.setNewsFeedLog(requestModel));
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response)
    {
        super.onTrenkPlusResponseSuccess(response);

        // All three conditions must hold; for example, a tag-1 response whose body is not a
        // TWRispostaNewsFeedModel reaches no callback.
        if(callbackNewsFeed!=null && response.response instanceof TWRispostaNewsFeedModel && response.tag == TAG_GET_NEWS_FEED)
        {
            callbackNewsFeed.onResponse((TWRispostaNewsFeedModel) response.response);
        }
        else if(callbackNewsFeedLog!=null && response.response instanceof TWRispostaBaseModel && response.tag == TAG_GET_LOG)
        {
            callbackNewsFeedLog.onResponse((TWRispostaBaseModel) response.response);
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response)
    {
        super.onTrenkPlusResponseError(response);

        // The error branches skip the type check: a feed error is wrapped in a new
        // TWRispostaNewsFeedModel, while the log callback gets response.response unchanged.
        if(callbackNewsFeed != null && response.tag == TAG_GET_NEWS_FEED)
        {
            callbackNewsFeed.onResponse(new TWRispostaNewsFeedModel(response.response));
        }
        else if(callbackNewsFeedLog != null && response.tag == TAG_GET_LOG)
        {
            callbackNewsFeedLog.onResponse(response.response);
        }
    }
}
