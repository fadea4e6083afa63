/*
 * Builds the list-based body for BaseFormSelectionDialog. createView inflates the layout, sets up
 * the submit button and the list for single or multiple choice, and fills the adapter from the
 * form's DataSourceList when that list is non-empty. In single-choice mode a tap on a row passes
 * its IdValue to the selection listener and closes the dialog.
 */
package it.daldelin.worker.ui.util.form;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.List;

public class SelectionDialog extends BaseFormSelectionDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These fields are assigned inside createView, which runs from the superclass constructor;
     * having no initializers, they keep those values.
     */
    private ListView listviewResults;
    private EditText searchEditText;
    private Button buttonSubmit;
    private Adapter adapter;

    public SelectionDialog(@NonNull BaseActivity context, FormModel formModel, SelectionListener listener) {
        super(context, formModel, listener);
    }

    @Override
    View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_autocomplete, null);

        buttonSubmit = (Button) view.findViewById(R.id.button_submit_selection);
        buttonSubmit.setOnClickListener(this);
        buttonSubmit.setVisibility(isMultiple() ? View.VISIBLE : View.GONE);


        listviewResults = (ListView) view.findViewById(R.id.listview_autocomplete_results);
        listviewResults.setChoiceMode(isMultiple() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        if (!isMultiple()) {
            listviewResults.setOnItemClickListener(this);
        }

        final int itemLayout =
                (isMultiple() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice);
        adapter = new Adapter(getContext(), itemLayout);
        // formModel.SelectionOptions is read directly, so both must be non-null here; a missing or
        // empty list leaves the adapter with zero rows.
        if (formModel.SelectionOptions.DataSourceList != null && formModel.SelectionOptions.DataSourceList.size() > 0) {
            adapter.setValues(formModel.SelectionOptions.DataSourceList);
        }
        listviewResults.setAdapter(adapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i maps straight into the adapter's list; with no listener the dialog stays
        // open.
        if (mSelectionListener != null) {
            mSelectionListener.OnItemSelected(adapter.getItem(i));
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

    }

    private boolean isMultiple() {
        return isMultiple;
    }

    /**
     * Caches the text1 view of a row so recycled rows skip the lookup.
     */
    static class ViewHolder {
        final View view;
        final TextView textView;

        public ViewHolder(View view) {
            this.view = view;
            this.textView = (TextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Keeps its own values list and overrides count, item and id lookups, so ArrayAdapter's
     * internal storage goes unused.
     */
    class Adapter extends ArrayAdapter<IdValue> {

        LayoutInflater inflater;
        int resource;
        List<IdValue> values;

        public Adapter(Context context, int resource) {
            super(context, resource);
            this.inflater = LayoutInflater.from(getContext());
            this.resource = resource;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder vh;
            // A fresh row gets a white background and a holder in its tag; a recycled row reuses
            // that holder.
            if (view == null) {
                view = inflater.inflate(resource, viewGroup, false);
                view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            IdValue value = values.get(i);
            vh.textView.setText(value.Value);

            return view;
        }

        @Override
        public int getCount() {
            // Null values mean zero rows, so the list asks for no positions before setValues is
            // called.
            return values != null ? values.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            // Returns the item's own Id rather than its row position.
            return values != null ? values.get(i).Id : 0;
        }

        @Override
        public IdValue getItem(int i) {
            return values != null ? values.get(i) : null;
        }

        public void setValues(List<IdValue> values) {
            // Stores the given list reference and refreshes the bound list view.
            this.values = values;
            notifyDataSetChanged();
        }
    }
}
