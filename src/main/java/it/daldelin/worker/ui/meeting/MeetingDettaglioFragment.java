/*
 * Shows one meeting's detail. The summary record passed under the "detail" argument is shown at
 * once. The full record is fetched from the view model by its IdAgenteMeeting. The request goes
 * through a CancellableModelCallback, which onPause cancels and onResume recreates. When the reply
 * comes, onResponse hides the progress bar and fills title, description and participant list from
 * the first returned record. The button that opens the meeting stays invisible until then and uses
 * that record. On devices below Lollipop the button is replaced by a banner and the reply is not
 * shown.
 */
package it.daldelin.worker.ui.meeting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.Navigation;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.meeting.BaseMeetingViewModel;

public class MeetingDettaglioFragment extends BaseFragment implements ViewModelCallbacks<TWRispostaMeetingSettingListaModel> {
    private BaseMeetingViewModel viewModel;
    private TWMeetingSettingModel meetingLite;
    private TWMeetingSettingModel mMeeting;
    private TextView textViewDettaglio;
    private TextView textViewTitolo;
    private MeetingPartecipantiListView listPartecipanti;
    private RelativeLayout containerDetailMeeting;
    private Button openMeeting;
    private RelativeLayout bannerLayout;
    private CancellableModelCallback<TWRispostaMeetingSettingListaModel> cancellableCallback;
    /**
     * Set when onPause cancels the load before its reply, so onResume starts it again.
     */
    private boolean daRicaricare = false;

    private boolean isVersionSupported = true;

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        viewModel = BaseMeetingViewModel.newInstance(getActivity());
        // The fetch starts only when the "detail" argument is present; meetingLite is the summary
        // it carries.
        if(getArguments().containsKey("detail")) {
            meetingLite = (TWMeetingSettingModel) getArguments().getSerializable("detail");
            cancellableCallback = CancellableModelCallback.create(this);
            viewModel.fetchDataDetail(meetingLite.IdAgenteMeeting, cancellableCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meeting_dettaglio, container, false);
        textViewDettaglio = (TextView) rootView.findViewById(R.id.testo_meeting_detail);
        textViewTitolo = (TextView) rootView.findViewById(R.id.titolo_meeting_detail);
        containerDetailMeeting = (RelativeLayout) rootView.findViewById(R.id.contenir_detail_meeting);
        // Summary text is shown straight away; fillView later overwrites it with the full record.
        textViewDettaglio.setText(meetingLite.Descrizione);
        textViewTitolo.setText(meetingLite.Titolo);

        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.meeting_banner);
        openMeeting = (Button) rootView.findViewById(R.id.buttonMeetingAction);

        // Below Lollipop the open action is replaced by a banner, and isVersionSupported is set to
        // false so onResponse ignores the detail reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupButtonActionMeeting();
        } else {
            isVersionSupported = false;
            setupBannerLayout();
        }

        return rootView;
    }

    /**
     * Hides the open button for good and shows a warning banner in the primary colour with an
     * alert icon.
     */
    private void setupBannerLayout() {
        openMeeting.setVisibility(View.GONE);

        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        TextView bannerText = (TextView) bannerLayout.findViewById(R.id.banner_text);
        bannerText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        bannerText.setText("Meeting non supportato dalla versione di Android del dispositivo.");
        bannerText.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
    }

    private void setupButtonActionMeeting() {
        // INVISIBLE keeps the button's space in the layout; fillView makes it visible once a reply
        // has been handled.
        openMeeting.setVisibility(View.INVISIBLE);
        bannerLayout.setVisibility(View.GONE);

        openMeeting.setOnClickListener(onButtonMeetingClick);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled here so a reply that arrives while the fragment is paused is not delivered to
        // it; onResume loads again.
        if (cancellableCallback != null) {
            cancellableCallback.cancel();
            daRicaricare = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (daRicaricare) {
            daRicaricare = false;
            cancellableCallback = CancellableModelCallback.create(this);
            viewModel.fetchDataDetail(meetingLite.IdAgenteMeeting, cancellableCallback);
        }
    }

    /**
     * mMeeting is stored even when null or when the view is not visible; the click listener later
     * reads it.
     */
    private void fillView(TWMeetingSettingModel meeting) {
        mMeeting = meeting;
        if (mMeeting != null && isVisible()) {
            textViewDettaglio.setText(mMeeting.Descrizione);
            textViewTitolo.setText(mMeeting.Titolo);
            // The participant list view is added only when the record reports at least one
            // participant.
            if (mMeeting.CountPartecipanti > 0) {
                listPartecipanti = new MeetingPartecipantiListView(getContext());
                listPartecipanti.setItems(mMeeting.ElencoPartecipanti);
                containerDetailMeeting.addView(listPartecipanti);
            }
        }
        // Shown whether or not the record was applied, so the open action appears as soon as any
        // successful reply with data is handled.
        openMeeting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(TWRispostaMeetingSettingListaModel response) {
        // The load is over: a later pause has nothing to cancel, and the reply of a load started
        // again on resume, which reaches this same callback, is not shown twice.
        if (cancellableCallback == null)
            return;
        cancellableCallback = null;
        // Nothing is applied while the fragment is not visible or below Lollipop.
        if (isVisible() && isVersionSupported) {
            if(getView()!=null) {
                getView().findViewById(R.id.progressBarPartecipanti).setVisibility(View.GONE);
            }
            if (response.isOk()) {
                // Only the first record of Dati is used; a null or empty list leaves the summary
                // text and the hidden button as they were.
                if (response.Dati != null && response.Dati.size() > 0) {
                    fillView(response.Dati.get(0));
                }
            } else {
                // An error reply is shown as an alert with the server's descrizione.
                getBaseActivity().showAlert(response.descrizione);
            }
        }
    }

    /**
     * Opens the meeting screen with the IdAgenteMeetingEnc of the record loaded by fillView.
     */
    private final View.OnClickListener onButtonMeetingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getNavigationManager()
                    .navigate(Navigation.toMeetingActivity(getActivity(), mMeeting.IdAgenteMeetingEnc));
        }
    };
}
