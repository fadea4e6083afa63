package it.daldelin.worker.ui.util.form;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks one item of a long list (nations, comuni): the list the base class loads is narrowed to
 * the items containing the typed text, and a tap on a row selects it and closes the dialog.
 */
public class AutocompleteDialog extends BaseFormSelectionDialog implements AdapterView.OnItemClickListener {

    /**
     * Set in createView, which runs from the base constructor; they take no initializer, or it
     * would clear them afterwards.
     */
    private EditText searchEditText;
    private ArrayAdapter<IdValue> adapter;

    public AutocompleteDialog(@NonNull BaseActivity context, FormModel formModel, SelectionListener listener) {
        super(context, formModel, listener);
    }

    @Override
    View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_autocomplete, null);
        view.findViewById(R.id.button_submit_selection).setVisibility(View.GONE);

        adapter = new ArrayAdapter<IdValue>(getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setText(getItem(position).Value);
                return text;
            }
        };
        ListView listviewResults = (ListView) view.findViewById(R.id.listview_autocomplete_results);
        listviewResults.setAdapter(adapter);
        listviewResults.setOnItemClickListener(this);

        searchEditText = (EditText) view.findViewById(R.id.search_autocomplete);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        return view;
    }

    /**
     * The list arrives after the dialog is built, so the rows are refreshed here.
     */
    @Override
    public void setListSourceFull(List<IdValue> listSourceFull) {
        super.setListSourceFull(listSourceFull);
        filter(searchEditText.getText().toString());
    }

    /**
     * Case-insensitive: "rom" finds "Roma (RM), 00100". Empty text shows the whole list.
     */
    private void filter(String text) {
        final String query = text.trim().toLowerCase(Locale.ITALIAN);
        List<IdValue> matches = new ArrayList<>();
        if (getListSourceFull() != null) {
            for (IdValue item : getListSourceFull()) {
                if (item.Value != null && item.Value.toLowerCase(Locale.ITALIAN).contains(query)) {
                    matches.add(item);
                }
            }
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(matches);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mSelectionListener != null) {
            mSelectionListener.OnItemSelected(adapter.getItem(position));
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {

    }
}
