/*
 * Shows the survey welcome page, built from a survey header. newInstance stores the header as a
 * serializable argument under "detail". onCreateView reads it back to fill the welcome title and,
 * when present, the survey info rendered from HTML. onResume sets the activity toolbar title.
 * Without that argument no view is inflated and onCreateView returns null.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteHeaderModel;
import it.daldelin.worker.R;

public class SurveyWelcomeFragment extends Fragment {

    private SurveyActivity mSurveyActivity;
    private TWSurveyAgenteHeaderModel mSurveyHeader;

    public static SurveyWelcomeFragment newInstance(TWSurveyAgenteHeaderModel header) {
        Bundle args = new Bundle();
        args.putSerializable("detail", header);
        SurveyWelcomeFragment f = new SurveyWelcomeFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurveyActivity = (SurveyActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // The "detail" key must match the one written by newInstance.
        if (getArguments() != null && getArguments().containsKey("detail")) {
            mSurveyHeader = (TWSurveyAgenteHeaderModel) getArguments().getSerializable("detail");
            view = inflater.inflate(R.layout.fragment_survey_welcome, container, false);
            ((TextView) view.findViewById(R.id.text_survey_welcome_title)).setText(mSurveyHeader.MessaggioBenvenuto);
            // InfoSurvey is parsed as HTML markup; when it is null the detail text keeps whatever
            // the layout defines.
            if (mSurveyHeader.InfoSurvey != null) {
                ((TextView) view.findViewById(R.id.text_survey_welcome_detail)).setText(Html.fromHtml(mSurveyHeader.InfoSurvey));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurveyActivity sr = (SurveyActivity) getActivity();
        sr.setupToolbar(getString(R.string.survey_welcome_start), "");
    }
}
