/*
 * Dialog that lets the user choose from a list of labels in one of two modes set by its arguments.
 * In multiple mode it shows a checkable ListView pre-checked from SurveyFilterFragment.filterType
 * and offers a select-all/clear-all toggle. On confirm it writes the checked rows back into that
 * shared map, then calls the delegate's onResumeSearch. In single mode it embeds a
 * DialogEmbeddedListFragment whose row clicks reach the delegate's onItemSelected with position
 * and label. The delegate comes from FragmentUtils.getParent, and no callback is made when none is
 * found.
 */
package it.daldelin.worker.ui.survey;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.FragmentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SurveyFilterSelectorFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_ROW_LAYOUT_ID = "ARG_ROW_LAYOUT_ID";
    private static final String ARG_ROW_LABEL_ID = "ARG_ROW_LABEL_ID";

    private static final String ARG_STRING_LIST = "ARG_STRING_LIST";

    private static final String FRAGMENT_CHILD_LIST_TAG = "FRAGMENT_CHILD_LIST_TAG";

    private static final String ARG_IS_MULTIPLE = "ARG_IS_MULTIPLE";

    public boolean isMultiple;

    private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";

    private Toolbar mToolbar;

    private Button add;

    private Button select;

    private ListView listview;

    public static SurveyFilterSelectorFragment newInstance(String title, int rowLayoutId, int textId,
                                                           ArrayList<String> items, boolean isMultiple) {
        // This public entry point always passes -1 as the selected index.
        return newInstance(title, rowLayoutId, textId, items, isMultiple, -1);
    }

    private static SurveyFilterSelectorFragment newInstance(String title, int rowLayoutId, int textId,
                                                            ArrayList<String> items, boolean isMultiple, int selectedIndex) {
        SurveyFilterSelectorFragment fragment = new SurveyFilterSelectorFragment();

        Bundle args = new Bundle();
        args.putString(SurveyFilterSelectorFragment.ARG_TITLE, title);
        args.putInt(SurveyFilterSelectorFragment.ARG_ROW_LAYOUT_ID, rowLayoutId);
        args.putInt(SurveyFilterSelectorFragment.ARG_ROW_LABEL_ID, textId);
        args.putStringArrayList(SurveyFilterSelectorFragment.ARG_STRING_LIST, items);
        args.putInt(SurveyFilterSelectorFragment.ARG_SELECTED_INDEX, selectedIndex);
        args.putBoolean(SurveyFilterSelectorFragment.ARG_IS_MULTIPLE, isMultiple);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the fragment that shows this dialog: onItemSelected serves single mode and
     * onResumeSearch serves multiple mode.
     */
    public interface Delegate {
        void onItemSelected(DialogFragment source, int position, String label);

        void onResumeSearch(DialogFragment source);
    }

    private ListFragment mListFragment;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_NoActionBar_SearchAnnunci);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank view is the fallback returned when there are no arguments.
        View root = new View(this.getContext());

        if (getArguments() != null) {

            FragmentManager fragmentManager = getChildFragmentManager();

            // A list fragment left from an earlier view creation is removed before a new one is
            // added under the same tag.
            Fragment lastFragment = fragmentManager.findFragmentByTag(FRAGMENT_CHILD_LIST_TAG);

            if (null != lastFragment) {

                fragmentManager.beginTransaction().remove(lastFragment).commit();
            }

            final int rowLayoutId = getArguments().getInt(ARG_ROW_LAYOUT_ID);
            int titleId = getArguments().getInt(ARG_ROW_LABEL_ID);
            final ArrayList<String> items = getArguments().getStringArrayList(ARG_STRING_LIST);

            this.isMultiple = getArguments().getBoolean(ARG_IS_MULTIPLE);

            if (this.isMultiple) {

                root = inflater.inflate(R.layout.fragment_multi_selector, container, false);

                this.add = (Button) root.findViewById(R.id.survey_submit_choice);

                this.listview = (ListView) root.findViewById(R.id.list_submit_choice);

                this.listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.getContext(), rowLayoutId, items);

                this.listview.setAdapter(arrayAdapter);

                // Keys are 1-based positions, so key k checks row k - 1.
                final Set<Integer> k = SurveyFilterFragment.filterType.keySet();

                if (null != k && !k.isEmpty()) {

                    Iterator<Integer> iter = k.iterator();

                    while (iter.hasNext()) {

                        int index = iter.next();

                        this.listview.setItemChecked(index - 1, true);
                    }

                    // The item listener, the select toggle and the confirm button are wired only
                    // inside this branch, that is, when the map has at least one key.
                    this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SurveyFilterSelectorFragment.this.updateSelectLabel();
                        }
                    });

                    this.select = (Button) root.findViewById(R.id.select_filter_button);

                    // Sets the toggle's initial text from the rows checked above.
                    this.updateSelectLabel();

                    select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The toggle's current text decides the action. The emptytipo text
                            // clears every row and switches to alltipo; any other text checks
                            // every row and switches to emptytipo.
                            if (SurveyFilterSelectorFragment.this.select.getText().equals(SurveyFilterSelectorFragment.this.getString(R.string.survey_search_button_emptytipo))) {

                                for (int i = 0; i < SurveyFilterSelectorFragment.this.listview.getCount(); i++) {

                                    SurveyFilterSelectorFragment.this.listview.setItemChecked(i, false);
                                }

                                SurveyFilterSelectorFragment.this.select.setText(R.string.survey_search_button_alltipo);

                            } else {

                                for (int i = 0; i < SurveyFilterSelectorFragment.this.listview.getCount(); i++) {

                                    SurveyFilterSelectorFragment.this.listview.setItemChecked(i, true);
                                }

                                SurveyFilterSelectorFragment.this.select.setText(R.string.survey_search_button_emptytipo);
                            }
                        }
                    });

                    this.add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The sparse array holds only positions whose checked state has been
                            // set, each with true or false.
                            SparseBooleanArray checkedItemPositions = listview.getCheckedItemPositions();

                            if (null != checkedItemPositions && checkedItemPositions.size() != 0) {

                                // Nothing is written unless at least one entry is true.
                                if (SurveyFilterSelectorFragment.this.controlMultiple(checkedItemPositions)) {

                                    for (int i = 0; i < checkedItemPositions.size(); i++) {

                                        boolean checked = checkedItemPositions.valueAt(i);

                                        // ArrayAdapter item ids are positions, so the key is
                                        // position + 1, matching filterType. Checked rows are
                                        // added if absent and rows stored as false are removed,
                                        // e.g. unchecking row 0 and checking row 2 removes key 1
                                        // and adds key 3.
                                        if (checked) {
                                            if (!SurveyFilterFragment.filterType.containsKey((int) arrayAdapter.getItemId(checkedItemPositions.keyAt(i)) + 1)) {
                                                SurveyFilterFragment.filterType.put((int) (arrayAdapter.getItemId(checkedItemPositions.keyAt(i)) + 1), arrayAdapter.getItem(checkedItemPositions.keyAt(i)));
                                            }

                                        } else {
                                            if (SurveyFilterFragment.filterType.containsKey((int) arrayAdapter.getItemId(checkedItemPositions.keyAt(i) + 1))) {
                                                SurveyFilterFragment.filterType.remove((int) arrayAdapter.getItemId(checkedItemPositions.keyAt(i)) + 1);
                                            }
                                        }
                                    }

                                    SurveyFilterSelectorFragment.Delegate delegate = SurveyFilterSelectorFragment.this.getDelegate();
                                    if (null != delegate) {
                                        // SurveyFilterFragment handles this by rereading
                                        // filterType to relabel its button and then dismissing
                                        // this dialog.
                                        delegate.onResumeSearch(SurveyFilterSelectorFragment.this);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {

                root = inflater.inflate(R.layout.fragment_single_selection, container, false);

                this.add = (Button) root.findViewById(R.id.survey_submit_choice);

                // In single mode the list lives in a child ListFragment that reports clicks back
                // here through its target fragment.
                mListFragment = new DialogEmbeddedListFragment();

                mListFragment.setTargetFragment(this, 0);

                mListFragment.setListAdapter(new ArrayAdapter<>(this.getContext(), rowLayoutId, titleId, items));

                // Added to the child back stack under the tag looked up above.
                this.getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.list_container, mListFragment, FRAGMENT_CHILD_LIST_TAG)
                        .addToBackStack(null)
                        .commit();
            }
        }

        return root;
    }

    /**
     * Shows the clear-all label when at least one entry is true and none is false, otherwise the
     * select-all label; e.g. three rows all checked give clear-all.
     */
    private void updateSelectLabel() {

        SparseBooleanArray checkedItemPositions = this.listview.getCheckedItemPositions();

        if (null != checkedItemPositions) {

            if (checkedItemPositions.indexOfValue(true) > -1 && checkedItemPositions.indexOfValue(false) < 0) {
                this.select.setText(R.string.survey_search_button_emptytipo);
            } else {
                this.select.setText(R.string.survey_search_button_alltipo);
            }
        }
    }

    /**
     * Returns true as soon as any entry is true, and false when all are false or the array is
     * empty.
     */
    private boolean controlMultiple(SparseBooleanArray list) {

        boolean retVal = true;

        for (int i = 0; i < list.size(); i++) {

            retVal = list.valueAt(i);

            if (retVal) {
                return retVal;
            }
        }

        return false;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs after onCreateView, so the toolbar is looked up in whichever layout was inflated;
        // the title comes from the arguments, empty if missing.
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar_login);
        mToolbar.setTitle(getArguments().getString(ARG_TITLE, ""));
        mToolbar.setNavigationOnClickListener(this);
    }

    public void onClick(View v) {

        // Dismisses only when the clicked view's parent is the toolbar, on which this listener is
        // set as the navigation handler.
        if (v.getParent() == mToolbar) {
            dismiss();
        }
    }

    private SurveyFilterSelectorFragment.Delegate getDelegate() {
        return FragmentUtils.getParent(this, SurveyFilterSelectorFragment.Delegate.class);
    }

    /**
     * Forwards a single-mode row click to the delegate, if one is found.
     */
    private void onListItemClick(int position, String label) {
        SurveyFilterSelectorFragment.Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onItemSelected(this, position, label);
        }
    }

    /**
     * Kept public and static so the framework can re-create it; it reaches the dialog through its
     * target fragment.
     */
    public static class DialogEmbeddedListFragment extends ListFragment {

        public void onListItemClick(ListView l, View v, int position, long id) {

            SurveyFilterSelectorFragment delegate = (SurveyFilterSelectorFragment) getTargetFragment();

            if (delegate != null) {

                // The label is the text of the adapter item at the clicked position.
                delegate.onListItemClick(position, getListAdapter().getItem(position).toString());
            }
        }
    }
}
