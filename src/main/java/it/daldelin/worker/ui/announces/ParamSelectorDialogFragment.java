/*
 * Shows a full-screen dialog listing string values and reports the tapped row to an enclosing
 * Delegate. newInstance stores the title, row layout, label view id and values in the arguments
 * bundle. onCreateView builds an embedded DialogEmbeddedListFragment from those arguments, and
 * onStart sets up the toolbar, which dismisses the dialog when its navigation button is clicked. A
 * row tap travels from the child list through its target fragment to onListItemClick, which looks
 * up the Delegate with FragmentUtils.getParent.
 */
package it.daldelin.worker.ui.announces;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.FragmentUtils;

import java.util.ArrayList;

/**
 * A fragment to display search parameters values.
 */
public class ParamSelectorDialogFragment extends DialogFragment implements View.OnClickListener {

   private static final String ARG_TITLE = "ARG_TITLE";
   private static final String ARG_ROW_LAYOUT_ID = "ARG_ROW_LAYOUT_ID";
   private static final String ARG_ROW_LABEL_ID = "ARG_ROW_LABEL_ID";
   private static final String ARG_STRING_LIST = "ARG_STRING_LIST";
   private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";
   private static final String FRAGMENT_CHILD_LIST_TAG = "FRAGMENT_CHILD_LIST_TAG";
   /**
    * Public tag under which callers can add or find this dialog.
    */
   public static final String FRAGMENT_TAG = "ANNUNCI_SEARCH_PARAMETER_SELECTOR";

   private Toolbar mToolbar;
   private ListFragment mListFragment;

   public static ParamSelectorDialogFragment newInstance(String title, int rowLayoutId, int labelId,
                                                         ArrayList<String> parameters) {
      // The public factory always passes -1 as the selected index.
      return newInstance(title, rowLayoutId, labelId, parameters, -1);
   }

   /**
    * Values go into the arguments bundle, which the framework keeps when it recreates the
    * fragment.
    */
   private static ParamSelectorDialogFragment newInstance(String title, int rowLayoutId, int labelId,
                                                          ArrayList<String> parameters,
                                                          int selectedIndex) {
      ParamSelectorDialogFragment fragment = new ParamSelectorDialogFragment();

      Bundle args = new Bundle();
      args.putString(ARG_TITLE, title);
      args.putInt(ARG_ROW_LAYOUT_ID, rowLayoutId);
      args.putInt(ARG_ROW_LABEL_ID, labelId);
      args.putStringArrayList(ARG_STRING_LIST, parameters);
      args.putInt(ARG_SELECTED_INDEX, selectedIndex);

      fragment.setArguments(args);

      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // STYLE_NO_FRAME drops the standard dialog frame, so the themed layout fills the window.
      setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_NoActionBar_SearchAnnunci);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.fragment_param_selector_dialog, container, false);

      setupList();

      return root;
   }

   private void setupList() {
      // After recreation the child manager restores the earlier list under this tag; removing it
      // first keeps only one list in the container.
      Fragment listFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_CHILD_LIST_TAG);

      if (listFragment != null) {
         getChildFragmentManager().beginTransaction()
            .remove(listFragment)
            .commit();
      }

      mListFragment = new DialogEmbeddedListFragment();
      // The target fragment is how the child list reaches this dialog's private onListItemClick.
      mListFragment.setTargetFragment(this, 0);

      int layoutId = getArguments().getInt(ARG_ROW_LAYOUT_ID);
      int labelId = getArguments().getInt(ARG_ROW_LABEL_ID);
      ArrayList<String> parameters = getArguments().getStringArrayList(ARG_STRING_LIST);

      // labelId must name a TextView inside the row layout, because ArrayAdapter writes each value
      // into it.
      mListFragment.setListAdapter(new ArrayAdapter<>(getContext(), layoutId, labelId, parameters));

      getChildFragmentManager().beginTransaction()
         .add(R.id.list_container, mListFragment, FRAGMENT_CHILD_LIST_TAG)
         .addToBackStack(null)
         .commit();
   }

   @Override
   public void onStart() {
      super.onStart();

      // Done in onStart rather than onCreate because getView only exists once onCreateView has
      // returned; the title falls back to "" when the argument is missing.
      mToolbar = (Toolbar) getView().findViewById(R.id.toolbar_login);
      mToolbar.setTitle(getArguments().getString(ARG_TITLE, ""));
      mToolbar.setNavigationOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      // Navigation clicks come from a view whose parent is the toolbar; clicks from any other view
      // are ignored.
      if (v.getParent() == mToolbar) {
         dismiss();
      }
   }

   private Delegate getDelegate() {
      return FragmentUtils.<Delegate>getParent(this, Delegate.class);
   }

   private void onListItemClick(int pos, String label) {
      Delegate delegate = getDelegate();

      // With no Delegate among the parents, the tap is dropped silently.
      if (delegate != null) {
         delegate.onItemSelected(this, pos, label);
      }
   }

   public interface Delegate {
      void onItemSelected(DialogFragment fragment, int pos, String label);
   }

   /**
    * Public and static so the framework can recreate it without an outer instance.
    */
   public static class DialogEmbeddedListFragment extends ListFragment {
      @Override
      public void onListItemClick(ListView l, View v, int position, long id) {
         ParamSelectorDialogFragment delegate = (ParamSelectorDialogFragment) getTargetFragment();

         if (delegate != null) {
            // The label passed on is the adapter item's toString, which for these string values is
            // the value itself.
            delegate.onListItemClick(position, getListAdapter().getItem(position).toString());
         }
      }
   }

}
