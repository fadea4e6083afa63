/*
 * Lets the user pick one tutor session for a course and returns the choice as the calling
 * activity's result. onCreate reads the course from the intent extra "session", and onCreateView
 * lists its CalendarioDisponibilita in a single-choice list. The submit button, the skip button
 * and the toolbar arrow all end in setActivityResult, which sets the result and finishes the
 * activity. A non-negative id gives RESULT_OK with the id under "idAgenteMeeting"; -1 from the
 * arrow gives RESULT_CANCELED.
 */
package it.daldelin.worker.ui.formazione;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyMeetingInfoModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;

import java.util.List;
import java.util.Locale;

public class SessionTutorFragment extends BaseFragment implements View.OnClickListener {
    public static final String ARG_Session = "session";
    public static final String ARG_IdAgenteMetting = "idAgenteMeeting";
    private TWSurveyFormazioneModel modelSession;
    private ListView listView;
    private ListAdapter adapter;
    private Button submit;
    private Button jumpButton;
    private Toolbar toolbar;
    private boolean isMandatory;
    private boolean hasJump=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The instanceof test also rejects a missing extra, since null is no instance, and
       // modelSession then stays null.
       if(getActivity().getIntent().getSerializableExtra(ARG_Session) instanceof TWSurveyFormazioneModel) {
           TWSurveyFormazioneModel model = (TWSurveyFormazioneModel) getActivity().getIntent().getSerializableExtra(ARG_Session);
           if (model != null) modelSession = model;
       }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_session_tutor, container, false);
        setupToolbar(v);

        // Without a calendar, the list and buttons are never wired, so no session can be chosen
        // and only the toolbar arrow closes the screen.
        if (modelSession.CalendarioDisponibilita != null) {
            listView = (ListView) v.findViewById(R.id.list);
            adapter = new ListAdapter(getContext(), modelSession.CalendarioDisponibilita);
            listView.setAdapter(adapter);
            // In single-choice mode, getCheckedItemPosition gives the tapped row, or
            // ListView.INVALID_POSITION (-1) if none, which onClick tests.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            submit = (Button) v.findViewById(R.id.survey_submit);
            jumpButton=(Button)v.findViewById(R.id.jump_button);
            submit.setOnClickListener(this);
            jumpButton.setOnClickListener(this);

            // The skip button appears only when the intent sets is_mandatory to false. A missing
            // extra defaults to true and hides the button.
            isMandatory=getActivity().getIntent().getBooleanExtra("is_mandatory",true);
            if (isMandatory) jumpButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jump_button: {
                showConfirm("Sei sicuro di voler iscriverti a questo corso? Confermando verrai direttamente " +
                                "iscritto, ricordati però di selezionare una sessione per poter partecipare al corso.",
                        new Runnable() {
                            @Override
                            public void run() {
                                    // 0 passes the >= 0 test in setActivityResult, so enrolling
                                    // without a session returns RESULT_OK with idAgenteMeeting 0.
                                    setActivityResult(0);
                            }
                        });
            }
                break;

            case R.id.survey_submit: {
                int index = listView.getCheckedItemPosition();
                TWSurveyMeetingInfoModel model = null;

                // An index of -1 means no row is chosen. model then stays null, and the user gets
                // an alert instead of a result.
                if (index >= 0) {
                    model = modelSession.CalendarioDisponibilita.get(index);
                }

                if (model == null) {
                    showAlert("Seleziona l'orario del corso");
                } else {
                    setActivityResult(model.IdAgenteMeeting);
                }
            }
                break;
        }
    }


    private void setActivityResult(int idAgenteMeeting){
        Intent result = new Intent();
        // For example, 17 gives RESULT_OK with 17 in the extras. -1 gives RESULT_CANCELED with an
        // empty intent.
        if(idAgenteMeeting >= 0){
            result.putExtra(ARG_IdAgenteMetting, idAgenteMeeting);
            getActivity().setResult(Activity.RESULT_OK, result);
        }else getActivity().setResult(Activity.RESULT_CANCELED, result);
        close();
    }

    private void close() {
        getActivity().finish();
        // Runs after finish, so the closing screen slides out to the right while nothing animates
        // in.
        getActivity().overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    private void setupToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.session_toolbar);
        toolbar.setTitle("Scegli Sessione");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityResult(-1);
                close();
            }
        });
    }

    class ListAdapter extends ArrayAdapter<TWSurveyMeetingInfoModel> {

        public ListAdapter(Context context, List<TWSurveyMeetingInfoModel> objects) {
            super(context, R.layout.list_item_formazione_sessione, objects);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew and convertView is ignored; the annotation silences the
            // lint warning for this.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_formazione_sessione, parent, false);
            TWSurveyMeetingInfoModel session = getItem(position);
            String title = DateUtils.toSmartDateTimeString(session.DataInizio);
            // Free seats are MaxPartecipanti minus NrPartecipanti: a session of 12 with 9 taken
            // reads "3 posti liberi".
            String subtitle = String.format(Locale.getDefault(), "%d posti liberi", session.MaxPartecipanti - session.NrPartecipanti);

            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
            checkedTextView.setText(title);

            TextView textView = (TextView) view.findViewById(android.R.id.text2);
            textView.setText(subtitle);
            return view;
        }
    }
}
