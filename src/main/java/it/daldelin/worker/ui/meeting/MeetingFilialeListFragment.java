/*
 * The response code comes from the activity's starting intent. Unless that code is 2, a button
 * loads the enabled branches through MeetingViewModel. The reply goes to a FilialeSelector, which
 * stores the branches and shows a ParamSelectorDialogFragment listing their labels. The dialog
 * calls back onItemSelected with a position into the selector's list, and the chosen branch id is
 * kept. The send button builds the result intent from the response code and that id, sets
 * RESULT_OK and finishes the activity.
 */
package it.daldelin.worker.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.daldelin.trenkpluslib.models.entity.TWFilialeModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.announces.ParamSelectorDialogFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.meeting.MeetingViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a branch (filiale) for a meeting response and returns it
 * to the calling activity.
 */
public class MeetingFilialeListFragment extends BaseFragment implements View.OnClickListener, ParamSelectorDialogFragment.Delegate {

    /**
     * Tag of the picker dialog in the child fragment manager; showSelector uses it to find and
     * replace an earlier picker.
     */
    private static final String TAG_FILIALE = "filiale";
    MeetingViewModel viewModel;
    private Button buttonListFiliali;
    private FilialeSelector filialeSelector;
    private String descrFiliale;
    private int idFiliale;
    private LinearLayout layoutFiliali;
    private List<TWFilialeModel> listFiliali;
    private Toolbar toolbar;
    private Button sendRequest;
    /**
     * Response code from the intent, 0 when absent; 2 hides the branch picker, and 1 makes
     * choosing a branch mandatory before sending.
     */
    private int accettato = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MeetingFilialeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accettato = getActivity().getIntent().getIntExtra(MeetingFilialeListActivity.ARG_RESP_FILALE_MEETING, 0);
        // The selector keeps only a weak reference to this fragment and is the callback for the
        // branch request.
        filialeSelector = new FilialeSelector(this, TAG_FILIALE, "Filiali");
        viewModel = new MeetingViewModel(getContext());
        // An empty description and id -1 mean nothing chosen; returnResult requires an id above 0
        // when the code is 1.
        descrFiliale = "";
        idFiliale = -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_meeting_settings, container, false);
        setupToolbar(v);
        setupLayout(v);
        return v;
    }

    private void setupLayout(View v) {
        layoutFiliali = (LinearLayout) v.findViewById(R.id.meetinng_settings_layout_filiali);
        buttonListFiliali = (Button) v.findViewById(R.id.meeting_settings_filiali);
        // With code 2 the branch section is hidden and its button gets no listener, so no branch
        // can be chosen.
        if (accettato == 2) {
            layoutFiliali.setVisibility(View.GONE);
        } else {
            buttonListFiliali.setOnClickListener(this);
        }
        sendRequest = (Button) v.findViewById(R.id.meeting_send_response);
        sendRequest.setOnClickListener(this);
    }

    private void setupToolbar(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.meeting_filiale_toolbar);
        toolbar.setTitle(getString(R.string.meeting_settings_title_toolbar));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v == buttonListFiliali) {
            // The selector receives the reply; on success it stores the branches and opens the
            // picker.
            viewModel.getFilialiAbilitate(filialeSelector);
        } else if (v == sendRequest) {
            returnResult();
        }
    }

    /**
     * position indexes filialeSelector.items, because the dialog labels are built from that list
     * in the same order.
     */
    @Override
    public void onItemSelected(DialogFragment source, int position, String value) {
        source.getTag();
        setLabelButtonSearch(buttonListFiliali, filialeSelector.items.get(position).Nome);
        idFiliale = filialeSelector.getId(position);
        source.dismiss();
    }

    private void setLabelButtonSearch(Button button, String token) {
        button.setText(token);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    /**
     * The response code is always returned. With code 1 and a chosen id, e.g. 12, the result
     * carries code 1 and id 12; without an id a toast is shown and the screen stays open. Any
     * other code returns at once without an id.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra(MeetingFilialeListActivity.ARG_RESP_FILALE_MEETING, accettato);
        if (accettato == 1) {
            if (idFiliale > 0) {
                result.putExtra(MeetingFilialeListActivity.ARG_ID_FILALE_MEETING, idFiliale);

                // An empty description is left out of the result rather than sent empty.
                if (!descrFiliale.isEmpty()) {
                    result.putExtra(MeetingFilialeListActivity.ARG_DESCR_FILALE_MEETING, descrFiliale);
                }

                getActivity().setResult(Activity.RESULT_OK, result);
                close();
            } else {
                Toast.makeText(getContext(), "Devi selezionare la filiale", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!descrFiliale.isEmpty()) {
                result.putExtra(MeetingFilialeListActivity.ARG_DESCR_FILALE_MEETING, descrFiliale);
            }
            getActivity().setResult(Activity.RESULT_OK, result);
            close();
        }
    }

    /**
     * Branch picker: each label is "Nome (Provincia)" and each key is IdFiliale. A null or failed
     * reply shows nothing.
     */
    private static class FilialeSelector extends ParamSelector<TWFilialeModel, Integer> implements ViewModelCallbacks<TWRispostaFilialiModel> {

        public FilialeSelector(MeetingFilialeListFragment delegateFragment, String tag, String title) {
            super(delegateFragment, tag, title);
        }

        @Override
        protected String asString(TWFilialeModel item) {
            return item.Nome + " (" + item.Provincia + ")";
        }

        @Override
        protected Integer getId(TWFilialeModel item) {
            return item.IdFiliale;
        }

        @Override
        public void onResponse(TWRispostaFilialiModel response) {
            if (response != null && response.isOk()) {
                popolate(response.Filiali);
                showSelector();
            }
        }
    }

    /**
     * Keeps the loaded items and builds the dialog from them; item index and dialog position are
     * the same, which is how a picked position maps back to an item.
     */
    private abstract static class ParamSelector<T, K> {
        final String tag;
        final String title;
        /**
         * Weak, so a request still running does not keep a closed fragment in memory; showSelector
         * checks it before use.
         */
        final WeakReference<MeetingFilialeListFragment> delegateFragment;
        List<T> items = new ArrayList<>();

        public ParamSelector(MeetingFilialeListFragment delegateFragment, String tag, String title) {
            this.delegateFragment = new WeakReference<>(delegateFragment);
            this.tag = tag;
            this.title = title;
        }

        void showSelector() {
            // Skipped when the fragment has been collected or is no longer added (detached or its
            // screen closed), since there is no fragment manager to show the dialog with.
            if (delegateFragment.get() == null || !delegateFragment.get().isAdded()) return;
            FragmentManager fm = delegateFragment.get().getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            // A picker already shown under the same tag is removed first, so repeated requests do
            // not stack dialogs. A reply that comes while the screen is in the background, its state
            // saved, still adds the picker, shown when the screen comes back.
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            ArrayList<String> labelList = getItemLabelList();
            DialogFragment selector = ParamSelectorDialogFragment.newInstance(title, R.layout.query_param_item, R.id.title, labelList);
            fm.beginTransaction().add(selector, tag).commitAllowingStateLoss();
        }

        protected abstract String asString(T item);

        protected abstract K getId(T item);

        /**
         * Maps a dialog position to the item's key; a position outside items throws from List.get.
         */
        public K getId(int position) {
            T item = items.get(position);
            return getId(item);
        }

        /**
         * Replaces any earlier items, so reopening the picker does not append duplicates.
         */
        public void popolate(List<T> list) {
            if (items.size() > 0) {
                items.clear();
            }
            items.addAll(list);
        }

        /**
         * True only for a position inside items whose label matches, ignoring case; e.g. position
         * 3 with two items gives false.
         */
        public boolean isValidSelection(int position, String label) {
            if (position >= 0 && position < items.size()) {
                T item = items.get(position);
                String itemLabel = asString(item);
                return itemLabel.equalsIgnoreCase(label);
            }
            return false;
        }

        /**
         * Labels in item order, so label i always belongs to items.get(i).
         */
        private ArrayList<String> getItemLabelList() {
            ArrayList<String> out = new ArrayList<>();
            for (T item : items) {
                asString(item);
                out.add(asString(item));
            }
            return out;
        }
    }
}
