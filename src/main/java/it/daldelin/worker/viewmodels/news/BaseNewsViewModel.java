/*
 * Declares the news contract: loading the news feed, sending a feed log request, and the
 * deprecated plain news fetch, each answering through a callback. The factory always returns
 * NewsViewModel.
 */
package it.daldelin.worker.viewmodels.news;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseNewsViewModel extends BaseViewModel
{
    /**
     * Package-private, so direct subclasses must live in this package.
     */
    BaseNewsViewModel(Context context)
{
    super(context);
}

    public static BaseNewsViewModel newInstance(Context context) {
        return new NewsViewModel(context);
    }

    public abstract void getNewsFeedLog(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaBaseModel> callback);
@Deprecated public abstract void fetchData(ViewModelCallbacks<TWRispostaNewsModel> callback);
    public abstract void fetchDataFeed(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaNewsFeedModel> callback);

}
