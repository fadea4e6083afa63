/*
 * Shows the closing screen of a survey. It relabels the host SurveyActivity's submit button, and
 * on each resume shows either a fixed failure text or the thank-you message from the survey header
 * passed in the arguments, chosen by the host's pass flag.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteHeaderModel;
import it.daldelin.worker.R;

public class SurveyExitFragment extends Fragment {

    private TextView textViewMessage;

    private SurveyActivity mSurveyActivity;

    private TWSurveyAgenteHeaderModel mSurveyHeader;

    public static SurveyExitFragment newInstance(TWSurveyAgenteHeaderModel argValue) {

        Bundle args = new Bundle();

        // The header travels as a Serializable under "detail", and onCreateView reads it back by
        // the same key.
        args.putSerializable("detail", argValue);
        SurveyExitFragment fragment = new SurveyExitFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a SurveyActivity or this cast throws; the reference is kept for
        // onResume, which reads the host's flag and toolbar.
        this.mSurveyActivity = (SurveyActivity) getActivity();
        this.mSurveyActivity.buttonSubmit.setText("Fine");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = null;

        // Without the "detail" argument no layout is inflated and null is returned, so the
        // fragment has no view of its own.
        if (null != getArguments() && getArguments().containsKey("detail")) {

            this.mSurveyHeader = (TWSurveyAgenteHeaderModel) getArguments().getSerializable("detail");

            view = inflater.inflate(R.layout.fragment_survey_goodbye, container, false);

            this.textViewMessage = (TextView) view.findViewById(R.id.text_survey_goodbye_detail);
        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        mSurveyActivity.setupToolbar(getString(R.string.survey_goodbye_start), "");

        // This is checked on every resume, so the text follows the host's pass flag at that
        // moment.
        if (!this.mSurveyActivity.isSurveySuperata) {
            this.textViewMessage.setText("Test non superato");
        } else {
            this.textViewMessage.setText(this.mSurveyHeader.MessaggioRingraziamento);
        }
    }
}
