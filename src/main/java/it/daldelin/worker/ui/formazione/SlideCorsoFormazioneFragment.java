/*
 * Displays one slide of a training course, either a streamed video or a server image, driven by
 * the onBecomeVisible and onBecomeHidden calls of BaseSlideFormazioneFragment. newInstance puts
 * the slide under "page_number", and onCreateView reads it back. When the slide becomes visible,
 * the video is loaded and started if the attachment type is 2, and the image is loaded if
 * IdAgenteMultimediaSplit is positive. Hiding the slide or calling onRelease stops playback and
 * clears isLoaded. Taps on the image go to the host activity, which must implement
 * CallbackSlideFragmnet.
 */
package it.daldelin.worker.ui.formazione;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneCorsoSlideModel;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.formazione.FormazioneViewModel;

/**
 * A single course slide showing either a video or an image. isLoaded keeps the media from loading
 * again each time the page becomes visible, until playback is stopped.
 */
public class SlideCorsoFormazioneFragment extends BaseSlideFormazioneFragment implements View.OnClickListener {
    private static final String TAG = "VIDEO_FORM";

    private ImageView immagineSlide;
    private VideoView videoSlide;

    private boolean isVideo;
    private TWSurveyFormazioneCorsoSlideModel slide;
    private View root;

    /**
     * A relative path. loadImage appends the split id, and TrenkPlusClient.getAbsoluteUri turns
     * the result into a full address.
     */
    private static final String BASE_URL_IMAGE = "Media/GetMediaSplit?idAgenteMultimediaSplit=";
    private boolean isLoaded = false;
    private static final String ARG_PAGE = "page_number";
    private static final String ARG_HAS_NEXT = "has_next";



    private MediaController mediaControls;
    private ProgressDialog progressDialog;
    private FormazioneViewModel formazioneViewModel;
    private CallbackSlideFragmnet callbackSlideFragmnet;

    private long firstClickTime = 0L;
    private final int DOUBLE_CLICK_TIMEOUT = 800;

    public SlideCorsoFormazioneFragment() {
    }

    public static SlideCorsoFormazioneFragment newInstance(TWSurveyFormazioneCorsoSlideModel page) {
        SlideCorsoFormazioneFragment fragment = new SlideCorsoFormazioneFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // CallbackSlideFragmnet.
        callbackSlideFragmnet=(CallbackSlideFragmnet)getActivity();
        formazioneViewModel=new FormazioneViewModel(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_slide_corso_formazione, container,false);
        // The slide is read only here, so onBecomeVisible needs onCreateView to have run first.
        slide = (TWSurveyFormazioneCorsoSlideModel) getArguments().getSerializable(ARG_PAGE);

        immagineSlide = (ImageView) root.findViewById(R.id.immagine_formazione);
        videoSlide = (VideoView) root.findViewById(R.id.video_slide);
        videoSlide.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_slide:
                break;
        }
    }


    public void onRelease() {
        if (mediaControls != null) mediaControls.hide();
        if (videoSlide != null) videoSlide.stopPlayback();
        isLoaded = false;
    }

    @Override
    public void onBecomeVisible() {
        if (!isLoaded) {
            // Only attachment type 2 loads a video. loadVideo also hides the image view and shows
            // the video view.
            if (slide.IDTipoMultimediaAttachment == 2) {
                loadVideo(slide.UrlVideo);
            }
            if (videoSlide != null && !videoSlide.isPlaying()) videoSlide.start();
        }
        // The image is loaded on every visibility, whether or not isLoaded is set, as long as the
        // slide has a positive split id.
        if(immagineSlide != null && slide.IdAgenteMultimediaSplit > 0){
            loadImage(immagineSlide);
        }
    }

    @Override
    public void onBecomeHidden() {
        // The stopped video is loaded and started again when the page comes back.
        if (videoSlide != null) videoSlide.stopPlayback();
        isLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page the user sees at resume reloads its media here. Other pages wait for
        // onBecomeVisible.
        if (getUserVisibleHint()) onBecomeVisible();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadVideo(String url) {
        Log.d(TAG, String.format("[Slide %d] URL ---> %s", slide.IDAgenteMultimediaPresentazioneSLIDEPubblica, url));
        immagineSlide.setVisibility(View.GONE);
        videoSlide.setVisibility(View.VISIBLE);

        if (mediaControls == null) mediaControls = new MediaController(getContext());
        // The blocking dialog appears only while the fragment is visible; otherwise a short toast
        // announces the loading. A dialog still open from an earlier call is reused.
        if (isVisible()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle("Video corso formazione");
                progressDialog.setMessage("Caricamento...");
                // The dialog cannot be cancelled. Only the first rendered frame or an error
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        } else {
            Toast.makeText(getContext(), "Caricamento video", Toast.LENGTH_SHORT).show();
        }

        try {
            videoSlide.setMediaController(mediaControls);
            Uri video = Uri.parse(url);
            videoSlide.setVideoURI(video);
            videoSlide.requestFocus();

            videoSlide.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The first rendered frame closes the dialog. Nulling the field makes the next
                    // loadVideo create a fresh dialog, and returning true marks the event as
                    // handled.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = null;
                        return true;
                    }
                    return false;
                }
            });

            videoSlide.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // No frame will come to dismiss the loading dialog.
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    // The toast shows the MediaPlayer error code. Returning true marks the error
                    // as handled, so VideoView shows no error dialog of its own and no completion
                    // callback runs.
                    Toast.makeText(getActivity(), "Errore: " + what, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // Set only when the setup threw nothing, so a failed setup is tried again on the next
            // visibility.
            isLoaded = true;
        } catch (Exception e) {
            Log.e("Video Play Error", e.getMessage());
        }
    }


    private void loadImage(ImageView img) {
       //immagine
        String url=BASE_URL_IMAGE+slide.IdAgenteMultimediaSplit;
        ImageLoader.getInstance().displayImage(TrenkPlusClient.getAbsoluteUri(url), img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackSlideFragmnet.clickOnSlide();
            }
        });

        // Marks this slide as an image for isVideo() and as loaded.
        isVideo = false;
        isLoaded = true;
    }

    public boolean isVideo() { return isVideo; }

    /**
     * Implemented by the host activity, which receives each tap on the slide image.
     */
    public static interface CallbackSlideFragmnet{
        void clickOnSlide();
    }
}
