/*
 * Binds a list of Items to rows inflated from list_item_helper, reusing rows the list recycles.
 */
package it.daldelin.worker.ui.util.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.Items;

import java.util.List;

/**
 * One row per item: its icon, then its text.
 */
public class HelperArrayAdapter extends ArrayAdapter<Items> {

    public HelperArrayAdapter(Context context, List<Items> items) {
        super(context, R.layout.list_item_helper, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated. The layout must contain views with the ids
        // android.R.id.icon and android.R.id.text1.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_helper, parent, false);
        }
        // Icon and text are set on every call, so a recycled row never keeps the previous item's
        // values.
        Items item = getItem(position);
        ((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(item.Img);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.Descrizione);
        return convertView;
    }
}
