/*
 * Shows the user's notifications in a refreshable list and highlights unread ones. startLoadData
 * creates the view model and a cancellable callback, onResponse fills the adapter or shows an
 * empty layout, and a row tap marks the notification read on the server. The reloadData flag links
 * the tap, a local reload broadcast and onResume: while it is set, the list is fetched again on
 * resume. The receiver is registered in onCreate and removed in onDestroy, and the pending
 * callback is cancelled in onPause.
 */
package it.daldelin.worker.ui.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseListFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.BaseListRefreshFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.notifiche.BaseNotificheViewModel;

import java.lang.reflect.Type;
import java.util.List;

public class NotificheListFragment extends BaseListRefreshFragment<TWNotificaModel, NotificheDettaglioFragment, NotificheDettaglioActivity> implements ViewModelCallbacks<TWRispostaNotificheModel> {

    /**
     * This string is both the broadcast action and the boolean extra key that the receiver reads.
     */
    public static final String BROADCAST_RELOAD = "reload_notifiche";
    private BaseNotificheViewModel mViewModel;

    /**
     * Set to true when the tapped item was unread or when a broadcast arrived while the fragment
     * was hidden. onResume reloads while it is true and does not clear it.
     */
    private boolean reloadData = false;

    public NotificheListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);

        // A local broadcast, so only senders within this app process can trigger a reload; it is
        // heard until onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BROADCAST_RELOAD));

        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_notifiche));
    }

    @Override
    public void onDestroy() {
        // This must pair with the registration in onCreate on the same LocalBroadcastManager, or
        // the receiver would outlive the fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();


        // For example, after returning from an unread notification, the list is fetched again to
        // pick up its new read state.
        if(reloadData) {
            startLoadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (callback != null) {
            callback.cancel();
            callback = null;
        }
    }

    @Override
    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    @Override
    protected void startLoadData() {
        // A new view model is created per load, and onListItemClick uses the one from the latest
        // load, so clicks rely on a load having started.
        mViewModel = BaseNotificheViewModel.newInstance(getActivity());
        callback = CancellableModelCallback.create(this);
        mViewModel.fetchData(callback);
    }

    private CancellableModelCallback<TWRispostaNotificheModel> callback;

    @Override
    public void onResponse(TWRispostaNotificheModel response) {
        // Responses are ignored while the fragment is not visible, and the refresh and loading
        // indicators are left unchanged.
        if (isVisible()) {
            stopRefresh();
            hideListLoading();
            mItems = response.Notifiche;
            // A null list and an empty list both show the empty layout instead of an adapter.
            if(mItems != null && !mItems.isEmpty()) {
                mAdapter = new Adapter(mActivity, mItems, this);
            } else {
                setEmptyLayout(R.drawable.notification_empty, mActivity.getString(R.string.notificattions_empty));
                showEmptyLayout(true);
            }
        }
    }

    @Override
    protected void fillView(TWNotificaModel model, ViewHolder viewHolder, int position) {
        final NotificheViewHolder holder = (NotificheViewHolder) viewHolder;
        holder.textViewTitle.setText(model.DescrizioneTipoNotifica);
        holder.textViewSubtitle.setText(model.Messaggio);
        holder.textViewInfo.setText(DateUtils.toSmartDateTimeString(model.DataInserimento));
        holder.iconUnread.setVisibility(model.DaLeggere ? View.VISIBLE : View.GONE);

        // Unread rows get the accent background and read rows a transparent one; both cases are
        // set so that a row view never keeps the other state.
        int bgColor = model.DaLeggere ? R.color.colorAccent : android.R.color.transparent;
        holder.view.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColor));
    }

    @Override
    protected NotificheViewHolder createViewHolder(View v) {
        return new NotificheViewHolder(v);
    }

    @Override
    protected int getListItemLayout() {
        return R.layout.list_item_notifiche;
    }

    @Override
    protected Type getListType() {
        return new TypeToken<List<TWNotificaModel>>(){}.getType();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The tapped row is cleared at once, before the server call, so it looks read right away.
        v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        v.findViewById(R.id.icon_unread).setVisibility(View.GONE);

        if (mItems != null) {
            TWNotificaModel item = mItems.get(position);

            if (item != null) {
                // With a null callback, the result of the mark-read call is not handled here.
                mViewModel.notificaIsRead(item.IdMessaggio, null);

                // Only a tap on a previously unread item sets a reload for the next resume; a tap
                // on a read item clears the flag.
                reloadData = item.DaLeggere;
            }
        }
    }

    public class NotificheViewHolder extends ViewHolder {
        public final View view;
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;
        public final TextView textViewInfo;
        public final View iconUnread;

        public NotificheViewHolder(View view) {
            this.view = view;
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
            textViewInfo     = (TextView) view.findViewById(R.id.text3);
            iconUnread       = view.findViewById(R.id.icon_unread);
        }
    }

    /**
     * Runs for each BROADCAST_RELOAD broadcast. A visible fragment takes the flag from the extra
     * and reloads at once; otherwise the flag is forced to true so that onResume reloads.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData = intent.getBooleanExtra(BROADCAST_RELOAD, false);

            if(isVisible())
                startLoadData();
            else
                reloadData = true;

            Log.d("BroadcastReceiver", "reload: " + reloadData);
        }
    };
}
