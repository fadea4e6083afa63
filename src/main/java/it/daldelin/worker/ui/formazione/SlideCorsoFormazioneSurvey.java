/*
 * Shows a survey slide of a training course with one of two panels, to-do or done, chosen from the
 * model's IsSurveyCompletata. The open button starts SurveyActivity for the model's
 * idSurveyAgente. onActivityResult then updates the model and the panel from the result code. A
 * completed survey also makes the host activity advance past the current slide through
 * getFormazioneCorsoActivity().
 */
package it.daldelin.worker.ui.formazione;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneCorsoSlideModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.survey.SurveyActivity;

public class SlideCorsoFormazioneSurvey extends BaseSlideFormazioneFragment implements View.OnClickListener {

    private View rootFragment;
    /**
     * Matched in onActivityResult, so results for other request codes are ignored.
     */
    private static final int REQUEST_CODE_SURVEY = 44;
    private TWSurveyFormazioneCorsoSlideModel model;
    private Button confirmButton;
    private View viewSurveyToDo, viewSurveyDone;
    private Drawable iconOk,iconFailed;
    private int resultCode;


    public static Fragment newInstance(TWSurveyFormazioneCorsoSlideModel model) {
        Fragment fragment=new SlideCorsoFormazioneSurvey();
        Bundle bundle=new Bundle();
        bundle.putSerializable("detail",model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView picks the panel from it.
        model=(TWSurveyFormazioneCorsoSlideModel)getArguments().getSerializable("detail");
        iconOk= ContextCompat.getDrawable(getActivity(),R.drawable.job_yes);
        iconFailed=ContextCompat.getDrawable(getActivity(),R.drawable.job_no);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootFragment=inflater.inflate(R.layout.layout_slide_survey, container,false);
        viewSurveyToDo=rootFragment.findViewById(R.id.view_survey_to_do);
        viewSurveyDone=rootFragment.findViewById(R.id.view_survey_done);

        rootFragment.findViewById(R.id.button_open_survey).setOnClickListener(this);
        // The panel is chosen once per view creation. The empty visibility callbacks leave it
        // alone, and only onActivityResult switches it later.
        if(model.IsSurveyCompletata){
            showViewSurveyDone();

        } else {
            showViewSurveyToDo();
        }

        return rootFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_open_survey:
                startSurvey();

                break;
        }
    }

    @Override
    public void onBecomeVisible() {

    }

    @Override
    public void onBecomeHidden() {

    }

    private void showViewSurveyToDo(){
        viewSurveyToDo.setVisibility(View.VISIBLE);
        viewSurveyDone.setVisibility(View.GONE);
    }

    private void showViewSurveyDone(){
        viewSurveyToDo.setVisibility(View.GONE);
        viewSurveyDone.setVisibility(View.VISIBLE);
    }

    private void startSurvey(){
        Intent startSurvey = SurveyActivity.newIntent(getContext(),model.idSurveyAgente);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with the same request code.
        startActivityForResult(startSurvey, REQUEST_CODE_SURVEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SURVEY){
            switch (resultCode){
                case BaseActivity.RESULT_FAILED:
                    // survey returned a new idSurveyAgente to use
                    model.idSurveyAgente = data.getIntExtra("idSurveyAgente", -1);
                    showViewSurveyToDo();
                    break;
                case Activity.RESULT_OK:
                    // Stored on the model, so a view created later shows the done panel.
                    model.IsSurveyCompletata = true;
                    showViewSurveyDone();
                    // The slide advances only on success. A failed or cancelled survey keeps the
                    // user on this slide with the to-do panel.
                    getFormazioneCorsoActivity().gestioneAvanzamentoCurrentSlide();
                    break;
                case Activity.RESULT_CANCELED:
                    showViewSurveyToDo();
                    break;
                default: break;
            }
        }
    }
}
