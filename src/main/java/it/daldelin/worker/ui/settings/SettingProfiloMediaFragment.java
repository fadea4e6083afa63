/*
 * Shows a profile's image and, when the profile has a video, a preview picture that plays the
 * video when tapped. newInstance stores the TWProfiloModel as a parcelable argument, and
 * onCreateView reads it back and loads both pictures through the shared ImageLoader. Missing
 * arguments or a null model leave the inflated layout untouched.
 */
package it.daldelin.worker.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.MultimediaManager;
import it.daldelin.worker.viewmodels.settings.TWProfiloModel;

public class SettingProfiloMediaFragment extends BaseFragment {

    static final String ARG_MODEL = "model";
    TWProfiloModel model;
    ImageView imageViewProfile, imageViewPreview;
    FrameLayout frm;


    /**
     * The model travels in the arguments bundle, so the fragment gets it back when it is
     * recreated.
     */
    public static SettingProfiloMediaFragment newInstance(TWProfiloModel model) {
        SettingProfiloMediaFragment f = new SettingProfiloMediaFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MODEL, model);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_dashboard_profilo, container, false);
        final Bundle args = getArguments();
        if (args != null) {

            imageViewProfile = (ImageView) view.findViewById(R.id.image_item_dashboard_profilo);
            imageViewPreview = (ImageView) view.findViewById(R.id.immagine_anteprima);
            frm = (FrameLayout) view.findViewById(R.id.framepreview);
            model = args.getParcelable(ARG_MODEL);
            if (model != null) {
                // The image view is made visible only when there is an image URL; otherwise the
                // layout's default visibility stays.
                if (model.getImage() != null) {
                    imageViewProfile.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(model.getImage(), imageViewProfile);
                }
                // The preview frame appears only when a video exists, and its picture is the
                // separate preview URL.
                if (model.getVideo() != null) {
                    ImageLoader.getInstance().displayImage(model.getVideoPreview(), imageViewPreview);
                    imageViewPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host must be a SettingsActivity; the manager is fetched on each
                            // tap and stored on the activity, which keeps it.
                            SettingsActivity mActivity = ((SettingsActivity) getActivity());
                            mActivity.multimediaManager = MultimediaManager.get(mActivity);
                            mActivity.multimediaManager.playVideo(model.getVideo());
                        }
                    });
                    frm.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }
}
