/*
 * Answer carrying the news feed entries in NewsFeed; the copy constructor turns a failed base
 * answer into this type, leaving NewsFeed null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;

import java.util.List;

public class TWRispostaNewsFeedModel extends TWRispostaBaseModel {
    public List<TWNewsFeedModel> NewsFeed;

    public TWRispostaNewsFeedModel() {
    }

    public TWRispostaNewsFeedModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
