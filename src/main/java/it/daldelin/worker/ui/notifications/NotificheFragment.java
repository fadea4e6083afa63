/*
 * Deprecated list fragment for notifications, built on the platform two-line list item. Each row
 * shows the position and notification type as the title and the message as the subtitle.
 * startLoadData is empty, so this class starts no load of its own.
 */
package it.daldelin.worker.ui.notifications;

import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.worker.ui.BaseListFragment;

import java.lang.reflect.Type;
import java.util.List;

@Deprecated
public class NotificheFragment extends BaseListFragment<TWNotificaModel, NotificheDettaglioFragment, NotificheDettaglioActivity> {

    public NotificheFragment() {
        super();
    }

    @Override
    protected void fillView(TWNotificaModel model, ViewHolder viewHolder, int position) {
        final NotificheViewHolder holder = (NotificheViewHolder) viewHolder;
        // The position is zero-based, so the first row starts with "0: " followed by the type
        // description.
        holder.textViewTitle.setText(String.format("%d: %s", position, model.DescrizioneTipoNotifica));
        holder.textViewSubtitle.setText(model.Messaggio);
    }

    @Override
    protected ViewHolder createViewHolder(View v) {
        return new NotificheViewHolder(v);
    }

    @Override
    protected void startLoadData() {

    }

    @Override
    protected int getListItemLayout() {
        return android.R.layout.simple_list_item_activated_2;
    }

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the generic List type, which erasure would
        // otherwise lose, for Gson conversion.
        return new TypeToken<List<TWNotificaModel>>(){}.getType();
    }

    public class NotificheViewHolder extends ViewHolder {
        public final TextView textViewTitle;
        public final TextView textViewSubtitle;

        /**
         * text1 and text2 are the ids that simple_list_item_activated_2 provides.
         */
        public NotificheViewHolder(View view) {
            textViewTitle = (TextView) view.findViewById(android.R.id.text1);
            textViewSubtitle = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
