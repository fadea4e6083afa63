/*
 * Opens the screen that matches a news feed item's TipoMaster from HomeActivity, then records the
 * view on the server when the user is logged in. News items, and surveys that open SurveyActivity,
 * use a shared-element transition built from the three view pairs. Announcements, notifications
 * and documents start plainly, and a video item hands its URL to the system. One survey case
 * replaces the home list container with a fragment instead of opening an activity.
 */
package it.daldelin.worker.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.worker.R;
import it.daldelin.worker.application.$;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;
import it.daldelin.worker.ui.formazione.FormazioneTabsFragment;
import it.daldelin.worker.ui.news.NewsDettaglioActivity;
import it.daldelin.worker.ui.notifications.NotificheDettaglioActivity;
import it.daldelin.worker.ui.survey.SurveyActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.news.NewsViewModel;

public class NewsFeedHelper {

    HomeActivity mActivity;
    /**
     * Each pair binds a feed view to a transition name from resources, which the shared-element
     * animation uses to match views.
     */
    Pair<View, String> imagePair;
    Pair<View, String> titlePair;
    Pair<View, String> datePair;

    public NewsFeedHelper(
            HomeActivity activity,
            View feedImage,
            View feedTextTitle,
            View feedTextDate) {
        this.mActivity = activity;
        this.imagePair = new Pair<>(feedImage, activity.getString(R.string.transition_image_news));
        this.titlePair = new Pair<>(feedTextTitle, activity.getString(R.string.transition_news_title));
        this.datePair = new Pair<>(feedTextDate, activity.getString(R.string.transition_news_date));
    }

    public void handle(TWNewsFeedModel item) {
        // Items with TipoMaster 0 or below are ignored and not logged; a positive type with no
        // case here opens nothing but is still logged.
        if(item != null && item.TipoMaster > 0){
            switch ( item.TipoMaster ){
                case $.NewsFeedTipo.NEWS:
                    manageNews(item);
                    break;
                case $.NewsFeedTipo.SURVEY:
                    manageSurvey(item, item.TipoMaster);
                    break;
                case $.NewsFeedTipo.MULTIMEDIA:
                    manageMultimedia(item);
                    break;
                case $.NewsFeedTipo.NOTIFICHE:
                    manageNotifica(item);
                    break;
                case $.NewsFeedTipo.DOCUMENTI:
                    manageDocumento(item);
                    break;
                case $.NewsFeedTipo.ANNUNCI:
                    manageAnnuncio(item);
                    break;
            }
            sendLog(item);
        }
    }

    private void manageNews(TWNewsFeedModel item) {
        Intent intent = new Intent(mActivity,  NewsDettaglioActivity.class);
        intent.putExtra("detail", item);
        Bundle options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(mActivity, this.imagePair, this.titlePair, this.datePair)
                .toBundle();

        ActivityCompat.startActivity(mActivity, intent, options);
    }

    private void manageSurvey(TWNewsFeedModel item, int typeMaster) {
        // The choice uses the raw value 4. With 4, the fragment is swapped in place and receives
        // IdMaster as deepLinkDetailId; any other value opens SurveyActivity with the transition.
        if(typeMaster == 4 ) {
            Fragment fragment = null;
            try {
                fragment = FormazioneTabsFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("deepLinkDetailId", item.IdMaster);
                fragment.setArguments(bundle);
                int containerViewId = R.id.item_list_home_container;
                // No back-stack entry is added, so Back does not undo the replacement.
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(containerViewId, fragment)
                        .commit();
            }
        } else {

            Intent intent = SurveyActivity.newIntent(mActivity.getBaseContext(), item.IdMaster);
            Bundle options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(mActivity, this.imagePair, this.titlePair, this.datePair)
                    .toBundle();
            ActivityCompat.startActivity(mActivity, intent, options);
        }
    }

    private void manageMultimedia(TWNewsFeedModel item) {
        // Only videos with a URL open anything; other multimedia items are still logged.
        // ACTION_VIEW lets the system pick an app for the URL.
        if(item.TipoMultimedia == $.MultimediaTipo.VIDEO && item.UrlVideo != null) {
            String url = item.UrlVideo;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mActivity.startActivity(i);
        }
    }

    private void manageAnnuncio(TWNewsFeedModel item) {
        Intent intent = new Intent(mActivity, AnnunciDettaglioActivity.class);
        intent.putExtra("id", item.IdMaster);
        mActivity.startActivity(intent);
    }

    private void manageNotifica(TWNewsFeedModel item) {
        Intent intent = new Intent(mActivity, NotificheDettaglioActivity.class);
        intent.putExtra("deepLinkDetailId", item.IdMaster);
        mActivity.startActivity(intent);
    }

    private void manageDocumento(TWNewsFeedModel item) {
        // The encoded id goes under the starter key, not the plain document key.
        Navigation navigation = Navigation.toDocumentoActivityWithStarter(mActivity, item.IdMasterEnc, item.Titolo);
        NavigationManager.get().navigate(navigation);
    }

    private void sendLog(TWNewsFeedModel item) {
        // Each logged view builds a new NewsViewModel, and only IdCmsNews is sent.
        if(LoginManager.isLogged()) {
            TWRichiestaNewsFeedModel param = new TWRichiestaNewsFeedModel();
            param.IdCmsNews = item.IdCmsNews;
            NewsViewModel viewModel = new NewsViewModel(mActivity);
            viewModel.getNewsFeedLog(param, callbackNewsFeedLog);
        }
    }

    /**
     * On a failed response, descrizione is written to the debug log with the class name as tag.
     */
    private ViewModelCallbacks<TWRispostaBaseModel> callbackNewsFeedLog = new ViewModelCallbacks<TWRispostaBaseModel>(){

        @Override
        public void onResponse(TWRispostaBaseModel detail) {
            if(detail.isOk()){
                if(callbackNewsFeedLog != null) {
                    callbackNewsFeedLog = null;
                }
            } else {
                Log.d(NewsFeedHelper.class.toString(), detail.descrizione);
            }
        }
    };
}
