/*
 * Shows one job advert and lets the user share it through social apps, play its video, apply to it
 * or open its settings. onCreate works out the advert id from the arguments. onStart binds the
 * views into a ViewBean and, when the id is positive, fetchData asks the view model for the
 * detail. Its callback calls popolate, which fills the views, reveals the hidden body and button,
 * and replaces mAnnuncio with the fetched advert that sharing and applying then read. The button's
 * tag chooses between applying and settings. Both send a logged-out user to login first, and
 * onActivityResult repeats the action when login succeeds.
 */
package it.daldelin.worker.ui.announces;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.PrivacyActivity;
import it.daldelin.worker.ui.WebViewActivity;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.announces.BaseAnnunciViewModel;

import java.util.List;

public class AnnunciDettaglioFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The view model is created in onCreate and again on every fetchData; applying goes through
     * whichever instance is current.
     */
    private BaseAnnunciViewModel mViewModel;
    /**
     * Holds the last successful detail response; popolate reads both the advert and
     * IsUtenteCandidato from it.
     */
    private TWRispostaAnnuncioModel mAnnuncioRisposta;

    private static final String LOG_DETTAGLIO_ANNUNCIO = "DETTAGLIO_ANNUNCIO";

    /**
     * Starts as an empty model that holds only the id, or as the serialized one; popolate swaps in
     * the fetched advert.
     */
    private TWAnnunciModel              mAnnuncio = new TWAnnunciModel();
    /**
     * This request object is final and reused: fetchData writes the id into it, and doSettings
     * later reads that id back for the settings screen.
     */
    private final TWRichiestaAnnuncioModel  mRichiestaAnnuncio = new TWRichiestaAnnuncioModel();

    /**
     * Button tags read by onClick, where any tag above 0 applies: 1 applies and 0 opens the
     * settings.
     */
    private static final int       TAG_JOBMANAGER  = 0;
    private static final int       TAG_CANDIDATO   = 1;

    /**
     * Package-name prefixes, matched in lower case against the apps able to open a share link.
     * Each one pairs with the share-page prefix of the same app below.
     */
    private static final String       PATH_GOOGLE_PLUS_APP = "com.google.android.apps.plus";
    private static final String       PATH_LINKEDIN_APP   = "com.linkedin.android";
    private static final String       PATH_FACEBOOK_APP   = "com.facebook.katana";
    private static final String       PATH_TWITTER_APP    = "com.twitter.android";

    /**
     * startAppShare appends the full advert address to one of these share-page prefixes.
     */
    private static final String       URL_GOOGLE_PLUS = "https://plus.google.com/share?url=";
    private static final String       URL_LINKEDIN   = "https://www.linkedin.com/shareArticle?mini=true&url=";
    private static final String       URL_FACEBOOK   = "https://www.facebook.com/sharer/sharer.php?u=";
    private static final String       URL_TWITTER    = "https://twitter.com/home?status=";
    private static final String       URL_BASE_DETTAGLIO_ANNUNCIO="https://www.jobportal.example/RicercaLavoro/Annuncio/";

    private static final String ARG_ID   = "id";

    /**
     * WebViewActivity receives its URL under this key, both for the share fallback and for the
     * survey page.
     */
    private static final String CODE_URL_SURVEY = "url";

    private ViewGroup shareLink;
    /**
     * Bound in onStart, so it exists before any detail response reaches popolate.
     */
    private ViewBean vb;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = BaseAnnunciViewModel.newInstance(getActivity());
        // getArguments must not be null here, and a deepLinkId must be a decimal integer for
        // Integer.valueOf.
        int id;
        // A deep link's id (a String) wins over "id". Only when both are missing or 0 does the
        // serialized "detail" model apply.
        if(getArguments().getString("deepLinkId") != null)id= Integer.valueOf(getArguments().getString("deepLinkId"));
        else id = getArguments().getInt("id");
        if (id > 0) {
            mAnnuncio.IDAnnunci = id;
        } else if (getArguments().containsKey("detail")) {
            // A serialized model still triggers a fetch in onStart whenever its IDAnnunci is
            // positive.
            mAnnuncio = (TWAnnunciModel) getArguments().getSerializable("detail");
        } else {
            showAlert("Impossibile aprire l'annuncio");
            getBaseActivity().reportError("Impossibile aprire l'annuncio");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_annunci_detail, container, false);

        final ViewGroup detailBody = (ViewGroup) view.findViewById(R.id.detail_body);
        shareLink   = (ViewGroup) view.findViewById(R.id.layout_share_link);
        final ViewGroup applyContainer = (ViewGroup) view.findViewById(R.id.apply_container);
        // The body and apply area stay hidden until popolate has data; INVISIBLE keeps their space
        // in the layout.
        detailBody  .setVisibility(View.INVISIBLE);
        applyContainer.setVisibility(View.INVISIBLE);

        setupShareLayout(shareLink);
        return view;
    }

    /**
     * Each button passes its app's package prefix and share-page prefix to startAppShare.
     */
    private void setupShareLayout(final ViewGroup shareLink) {
        ImageButton googleShare     = (ImageButton) shareLink.findViewById(R.id.share_google);
        ImageButton linkedinShare   = (ImageButton) shareLink.findViewById(R.id.share_linkedin);
        ImageButton facebookShare   = (ImageButton) shareLink.findViewById(R.id.share_facebook);
        ImageButton twitterShare    = (ImageButton) shareLink.findViewById(R.id.share_twitter);

        googleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppShare(PATH_GOOGLE_PLUS_APP,URL_GOOGLE_PLUS);
            }
        });

        linkedinShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppShare(PATH_LINKEDIN_APP,URL_LINKEDIN);

            }
        });

        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppShare(PATH_FACEBOOK_APP,URL_FACEBOOK);
            }
        });

        twitterShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAppShare(PATH_TWITTER_APP,URL_TWITTER);
            }
        });
    }

    private void startAppShare(String pathApp, String url){
        Intent waIntent = null;
        boolean checkAppShare = false;
        String urlDaCondividere = "";
        Intent siteIntent = new Intent(Intent.ACTION_VIEW);
        siteIntent.setType("text/plain");
        // Without an encoded id the URL stays empty, and the check at the end starts nothing.
        if ( mAnnuncio!=null && mAnnuncio.IdAnnuncioEnc!=null && !mAnnuncio.IdAnnuncioEnc.isEmpty()){
            // Example: "Addetto Vendite/Cassa" becomes "addetto vendite/cassa", then
            // "addetto-vendite/cassa", then "addetto-vendite-cassa".
            String posizione = mAnnuncio.Posizione.toLowerCase().replace(" ", "-").replace("/", "-");
            String urlShare = URL_BASE_DETTAGLIO_ANNUNCIO + mAnnuncio.IdAnnuncioEnc + "/" +posizione;
            urlDaCondividere = url + urlShare;
        }

        // setData clears the type set above, so matching apps are resolved by the URI alone.
        siteIntent.setData(Uri.parse(urlDaCondividere));

        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resolvedAppList = packageManager.queryIntentActivities(siteIntent, 0);

        // The first app whose package starts with the prefix gets the intent. With no match, the
        // URL opens in the in-app WebViewActivity instead.
        for(ResolveInfo resolveInfo : resolvedAppList) {
            if(resolveInfo.activityInfo.packageName.toLowerCase().startsWith(pathApp)) {
                siteIntent.setPackage(resolveInfo.activityInfo.packageName);
                checkAppShare = true;
                break;
            }
        }
        if(checkAppShare){
            waIntent = siteIntent;
        }else{
            waIntent = new Intent(getActivity(), WebViewActivity.class);
            waIntent.putExtra(CODE_URL_SURVEY, urlDaCondividere);
        }

        // Both intents carry the same URL, so an empty URL starts neither of them.
        if(!urlDaCondividere.isEmpty())
            startActivity(waIntent);
    }

    @Override
    public void onStart() {
        // The views are looked up again on every start, replacing the previous bean.
        vb = ViewBean.create(this.getView());
        // The banner of an application leads to the user's applications.
        vb.bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AnnunciDettaglioActivity) getActivity()).navCandidature();
            }
        });
        super.onStart();

        // Each start fetches again, so returning to the screen refreshes the advert and whether
        // the user has applied.
        if (mAnnuncio.IDAnnunci > 0) {
            fetchData(mAnnuncio.IDAnnunci);
        }

    }

    private void fetchData(final int idAnnuncio) {
        // The id is stored in the shared request so that doSettings can pass the same id on.
        mRichiestaAnnuncio.IdAnnuncio = idAnnuncio;
        final ViewModelCallbacks<TWRispostaAnnuncioModel> detailCallbacks = new ViewModelCallbacks<TWRispostaAnnuncioModel>() {
            @Override
            public void onResponse(final TWRispostaAnnuncioModel response) {
                // A response that arrives after the fragment is detached is dropped, since
                // getActivity would then be null.
                if(isAdded()) {
                    if (response.isOk()) {
                        // The spinner belongs to the activity layout, hence the lookup on the
                        // activity and the null check.
                        View progressBarView = getActivity().findViewById(R.id.progressBar);
                        if (progressBarView != null) {
                            progressBarView.setVisibility(View.GONE);
                        }

                        mAnnuncioRisposta = response;
                        popolate();

                    } else {
                        // On failure the server's description is shown and the body stays hidden.
                        showAlert(response.descrizione);
                    }
                }
            }
        };

        mViewModel = BaseAnnunciViewModel.newInstance(getActivity());
        mViewModel.fetchDataDettaglio(mRichiestaAnnuncio, detailCallbacks);
    }

    private void popolate() {
        final TWAnnunciModel annunciModel = mAnnuncioRisposta.Annuncio;
        // From here on, sharing and applying use the fetched advert, including its IdAnnuncioEnc
        // and Posizione.
        mAnnuncio=annunciModel;

        vb.jobTitle.setText(annunciModel.Posizione);
        vb.jobDescription.setText(annunciModel.Annuncio);

        // A hidden company hides both its value and its label; the label is found through the root
        // view because the bean holds no reference to it.
        if(annunciModel.AziendaIsSchermata){
            if ( getView() != null ) {
                getView().findViewById(R.id.company_label) .setVisibility(View.GONE);
            }
            vb.company             .setVisibility(View.GONE);

        } else
            vb.company.setText(annunciModel.Azienda);

        vb.openPositions.setText(String.valueOf(annunciModel.NumeroLavoratori));
        vb.workplace.setText(annunciModel.LuoghiLavoro);
        vb.jobReferenceId.setText(String.valueOf(annunciModel.IDAnnunci));

        vb.privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.get().navigate(getActivity(), PrivacyActivity.class);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
            }
        });

        if ( getView() != null ) {
            getView().requestLayout();
        }

        // The video button is made visible only when a URL is present.
        if(annunciModel.UrlVideo!=null) {
            setVideoOnAnnunci(annunciModel.UrlVideo);
        }
        vb.frameButton.setOnClickListener(this);

        vb.detailBody       .setVisibility(View.VISIBLE);
        vb.applyContainer   .setVisibility(View.VISIBLE);

        // Without settings rights the button applies and shows only until the user has applied,
        // after which the banner takes its place. With settings rights the button opens the
        // settings and the banner stays hidden whatever the applied state.
        if(!annunciModel.EnableImpostazioni){
            vb.frameButton      .setText(getString(R.string.announce_detail_apply));
            vb.frameButton      .setTag(TAG_CANDIDATO);
            if(!mAnnuncioRisposta.IsUtenteCandidato){
                vb.frameButton.setVisibility(View.VISIBLE);
                vb.bannerLayout.setVisibility(View.GONE);
            }else{
                vb.bannerLayout.setVisibility(View.VISIBLE);
                vb.frameButton.setVisibility(View.GONE);

            }
        }else{
            vb.frameButton        .setTag(TAG_JOBMANAGER);
            vb.frameButton        .setText(getString(R.string.annunci_dettaglio_impostazioni));
            vb.bannerLayout.setVisibility(View.GONE);

        }

    }


    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it.
     */
    private void setVideoOnAnnunci(final String uri) {

        vb.executeVideo.setVisibility(View.VISIBLE);
        vb.executeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_execute = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                startActivity(intent_execute);
            }
        });
    }

    /*
     * Handle the apply / settings button
     */
    @Override
    public void onClick(final View v) {

        // Example: tag 1 (TAG_CANDIDATO) applies and tag 0 (TAG_JOBMANAGER) opens the settings.
        // popolate sets the tag before any tap can arrive, so the unboxing cast finds a value.
        if (v == vb.frameButton ) {
            if ((int)vb.frameButton.getTag() > 0) {
                doApply();
            }else{
                doSettings();
            }
        }
    }

    private void doSettings() {

        // Check user is logged in...
        if (!LoginManager.isLogged()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Its own request code, so the result of this login opens the settings, not doApply.
            startActivityForResult(intent, 189);
        } else {
            final Bundle arguments = new Bundle();
            // The id comes from the request that fetchData filled, not from mAnnuncio.
            arguments.putInt("id", mRichiestaAnnuncio.IdAnnuncio);
            NavigationManager.get().navigate(getActivity(), AnnuncioSettingsActivity.class, arguments);
        }

    }

    /*
     * Do log in if needed and then apply for job
     */
    private  void doApply() {

        // Check user is logged in...
        if (!LoginManager.isLogged()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, HomeActivity.REQUEST_CODE_LOGIN);
        } else {
            final TWRichiestaCandidaturaAnnuncioModel request = new TWRichiestaCandidaturaAnnuncioModel();
            request.IdCmsAnnunciProfiliCandidati = 0;
            // Uses the id of the fetched advert; the reply arrives in applyCallback.
            request.IdAnnuncio = mAnnuncio.IDAnnunci;
            mViewModel.addCandidatura(request, applyCallback);
        }
    }


    private final ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel> applyCallback = new ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel>() {
        @Override
        public void onResponse(final TWRispostaAnnuncioCandidaturaModel response) {
            // On success the banner replaces the button, and a positive IDSurveyAgente also opens
            // that survey page in WebViewActivity. A failed reply changes nothing on screen.
            if(isAdded()) {
                if (response.isOk()) {

                    vb.bannerLayout.setVisibility(View.VISIBLE);
                    vb.frameButton.setVisibility(View.GONE);
                    if(response.IDSurveyAgente> 0){
                        String url = response.getSurveyUrl();
                        Bundle arguments = new Bundle();
                        arguments.putString(CODE_URL_SURVEY, url);
                        NavigationManager.get().navigate(getActivity(), WebViewActivity.class, arguments);
                    }
                }
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Do apply action again after login; a login cancelled or left asks nothing again
        if (requestCode == HomeActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            doApply();
        }
        if (requestCode == 189 && resultCode == Activity.RESULT_OK) {
            doSettings();
        }
        // Check for keyguard login
        if(requestCode == LoginManager.REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS && resultCode == Activity.RESULT_OK) {
            getLoginManager().keyguardLogin();
        }
    }
    /**
     * View holder filled on each onStart. popolate, the callbacks and onClick reach every view
     * through it.
     */
    private static class ViewBean{
        TextView jobTitle;
        TextView jobDescription;
        TextView company;
        TextView workplace;
        TextView openPositions;
        TextView jobReferenceId;
        TextView privacy;
        Button   executeVideo;
        LinearLayout mediaLayout;
        ViewGroup   detailBody;
        ViewGroup   applyContainer;
        Button      frameButton;
        TextView   bannerText;
        RelativeLayout   bannerLayout;


        private static ViewBean create(final View view ) {
            final ViewBean vb = new ViewBean();
            vb.setup(view);
            return vb;
        }

        public void setup(final View mCachedView) {
            jobTitle       = (TextView) mCachedView.findViewById(R.id.job_title);
            jobDescription = (TextView) mCachedView.findViewById(R.id.job_description);
            company        = (TextView) mCachedView.findViewById(R.id.company);
            workplace      = (TextView) mCachedView.findViewById(R.id.workplace);
            openPositions  = (TextView) mCachedView.findViewById(R.id.open_positions);
            jobReferenceId = (TextView) mCachedView.findViewById(R.id.job_reference_id);
            mediaLayout = (LinearLayout) mCachedView.findViewById(R.id.media_layout);
            privacy= (TextView) mCachedView.findViewById(R.id.job_reference_id_privacy);
            // LinkMovementMethod makes the links in the privacy text clickable.
            privacy.setMovementMethod(LinkMovementMethod.getInstance());
            executeVideo  = (Button) mCachedView.findViewById(R.id.executeVideo);
            detailBody      =(ViewGroup) mCachedView.findViewById(R.id.detail_body);
            applyContainer  =(ViewGroup) mCachedView.findViewById(R.id.apply_container);
            frameButton     =(Button) mCachedView.findViewById(R.id.apply);
            bannerLayout     = (RelativeLayout) mCachedView.findViewById(R.id.dettaglio_annuncio_banner);
            // The banner text is found inside the banner layout and set here, so every start
            // resets it.
            bannerText      = (TextView) bannerLayout.findViewById(R.id.banner_text);
            bannerText.setText("Ti sei candidato a questo annuncio");

        }

    }

    /**
     * Casts the host to AnnunciDettaglioActivity, so the fragment must run inside it, as the
     * banner's navCandidature call also requires.
     */
    private LoginManager getLoginManager() {
        return LoginManager.get(getActivity(), (AnnunciDettaglioActivity)getActivity());
    }




}
