/*
 * Implements the news contract with empty methods: no request is sent and no callback is ever
 * called, so a caller waiting for a response never receives one.
 */
package it.daldelin.worker.viewmodels.news;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class NewsViewModelMock extends BaseNewsViewModel
{

    public NewsViewModelMock(Context context)
    {
        super(context);
    }

    /**
     * The request model and the callback are both ignored.
     */
    @Override
    public void getNewsFeedLog(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaBaseModel> callback)
    {

    }

    @Override
    public void fetchData(ViewModelCallbacks<TWRispostaNewsModel> callback)
    {

    }

    @Override
    public void fetchDataFeed(TWRichiestaNewsFeedModel requestModel, ViewModelCallbacks<TWRispostaNewsFeedModel> callback)
    {

    }
}
