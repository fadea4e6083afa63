/*
 * Shows the list of meeting settings and marks meetings that start soon. Loading begins in
 * startLoadData, which sends an empty request through the view model with a cancellable callback.
 * onResponse then stores the returned Dati as the items and shows the empty layout when there are
 * none. fillView binds each meeting to a MeetingViewHolder. onPause cancels whichever callback is
 * still pending, and each later load creates a fresh one.
 */
package it.daldelin.worker.ui.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaMeetingSettingModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.meeting.BaseMeetingViewModel;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class MeetingListFragment extends BaseListRefreshFragment<TWMeetingSettingModel, MeetingDettaglioFragment, MeetingDettaglioActivity> implements ViewModelCallbacks<TWRispostaMeetingSettingListaModel> {

    /**
     * Upper bound in whole minutes, inclusive, for showing the soon-starting icon in fillView.
     */
    private static final int INCOMING_MINUTES_THRESHOLD = 30;

    private BaseMeetingViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = BaseMeetingViewModel.newInstance(getActivity());
        setHomeMenu(R.menu.menu_empty);

        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_meeting_lista));
    }

    @Override
    protected void startLoadData() {
        // Kept in the field so onPause can cancel it; each load replaces it with a new callback
        // bound to this fragment.
        mCallback = CancellableModelCallback.create(this);
        mViewModel.fetchData(initFilters(), mCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCallback != null) {
            // Clearing the field after cancelling lets a later onPause skip the cancel when no
            // load is pending.
            mCallback.cancel();
            mCallback = null;
        }
    }

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the full element type
        // List<TWMeetingSettingModel>, which erasure would lose with a plain List.class.
        return new TypeToken<List<TWMeetingSettingModel>>() {
        }.getType();
    }

    @Override
    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    private CancellableModelCallback<TWRispostaMeetingSettingListaModel> mCallback;

    private TWRichiestaMeetingSettingModel initFilters() {
        // No filter fields are set, so the request carries only its default values.
        return new TWRichiestaMeetingSettingModel();
    }

    @Override
    public void onResponse(TWRispostaMeetingSettingListaModel response) {
        // When the fragment is not visible it returns without stopping the refresh or hiding the
        // loading indicator.
        if (!isVisible())
            return;

        stopRefresh();
        hideListLoading();

        if (response != null) {
            mItems = response.Dati;

            // A null Dati and an empty Dati both count as no meetings.
            if (mItems == null || mItems.size() <= 0) {
                setEmptyLayout(R.drawable.camera_empty, getString(R.string.meeting_empty));
                showEmptyLayout(true);
            } else if (mItems != null) {
                mAdapter = new Adapter(getActivity(), mItems, this);
            }
        }
    }

    @Override
    protected void fillView(TWMeetingSettingModel meeting, ViewHolder baseHolder, int position) {
        MeetingViewHolder holder = (MeetingViewHolder) baseHolder;

        holder.textViewTitle.setText(meeting.Titolo);
        holder.textViewSubtitle.setText(DateUtils.toSmartDateTimeString(meeting.DataInizio));

        //mostra l'icona se il meeting inizia a breve
        long difference = meeting.DataInizio.getTime() - (new Date()).getTime();
        // Integer division truncates toward zero. A start 30 min 59 s away gives 30 and shows the
        // icon, while 31 min gives 31 and hides it. A start 45 s away or 20 s past gives 0, which
        // fails the > 0 test. DataInizio must be non-null here.
        long diffInMinutes = difference / (1000 * 60);
        boolean isIncoming = diffInMinutes > 0 && diffInMinutes <= INCOMING_MINUTES_THRESHOLD;
        holder.iconUnread.setVisibility(isIncoming ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new MeetingViewHolder(view);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_meeting;
    }

    /**
     * Holds the views of each row of list_item_meeting, looked up once per row; findViewById
     * returns null for any id the layout lacks.
     */
    public class MeetingViewHolder extends BaseListFragment.ViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;

        public final View iconUnread;

        public MeetingViewHolder(View view) {
            this.view = view;
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(R.id.text3);
            iconUnread = view.findViewById(R.id.icon_unread);
        }
    }
}
