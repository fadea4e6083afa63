/*
 * Base for list screens that show items of type T. A subclass loads data in startLoadData and
 * passes the result to setItems, which either builds a new Adapter or puts the new items on top
 * and offers a snackbar to scroll up. The Adapter gets the row layout, the view holder and the
 * binding from getListItemLayout, createViewHolder and fillView, and gives ListGroup header rows
 * their own disabled view. The list is saved to the state bundle as JSON and read back in onCreate
 * through getListType, so onStart loads only when nothing was restored. A click goes either to a
 * subclass hook or to the detail activity named by the third type argument.
 */
package it.daldelin.worker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import it.daldelin.trenkpluslib.models.util.ListGroup;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.NavigationManager;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment that shows items of type T and opens their detail activity
 * on click. List items can be given an 'activated' state upon selection.
 */
public abstract class BaseListFragment<T extends Serializable, TDettaglioFragment extends Fragment, TDettaglioActivity extends Activity> extends ListFragment {

    public static final String ARG_ITEM = "item";
    public static final String ARG_ITEM_DETAIL = "deepLinkId";
    /**
     * Bundle key under which onSaveInstanceState stores mItems as Gson JSON and onCreate reads it
     * back.
     */
    private static final String ARG_LIST = "listJson";
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * The host's callbacks, set only when the host implements {@link Callbacks}.
     */
    private Callbacks mCallbacks = null;
    protected static final int REQUEST_CODE_FILTERS = 201;
    protected static final String LOG_TAG = "LIST_FRAGMENT";
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Host activity, cast in onCreate; a host that is not a BaseActivity makes that cast throw
     * ClassCastException.
     */
    protected BaseActivity mActivity;

    /**
     * Adapter over the current list; building one also installs it as this fragment's list
     * adapter.
     */
    protected Adapter mAdapter;

    private FrameLayout listContainer;
    private RelativeLayout empty_layout;
    private ImageView image_empty;
    private TextView text_empty;

    /**
     * Items currently shown; null until loaded or restored, and onStart uses that null as the
     * signal to call startLoadData.
     */
    protected List<T> mItems;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container, empty layout and progress bar stay null until this runs, and
        // showEmptyLayout dereferences the first two without checking.
        View v = inflater.inflate(R.layout.layout_list_fragment, container, false);
        listContainer = (FrameLayout) v.findViewById(R.id.container_list_view);
        empty_layout = (RelativeLayout) v.findViewById(R.id.layout_empty);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        return v;
    }

    /**
     * One-button dialog with a fixed title; the Ok button has no listener, so it only dismisses
     * the dialog.
     */
    protected void showAlert(String message){
        new AlertDialog.Builder(getActivity())
                .setTitle("WorkerApp")
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create().show();
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BaseListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list saved by onSaveInstanceState. A null list is saved as the JSON text
        // null, which Gson reads back as null, so no adapter is made and onStart loads afresh.
        if (savedInstanceState != null) {
            String listJson = savedInstanceState.getString(ARG_LIST);
            if (listJson != null) {
                mItems = new Gson().fromJson(listJson, getListType());
                if (mItems != null) {
                    mAdapter = new Adapter(getActivity(), mItems, this);
                }
            }
        }
        // Assigned after the restore, so the restored Adapter is built with getActivity() and not
        // with this field.
        mActivity =(BaseActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mItems == null) {
            startLoadData();
        }
    }

    /**
     * Called by onStart only while mItems is null, that is on a first start or when nothing was
     * restored.
     */
    protected abstract void startLoadData();

    /**
     * Defaults to appending: when a non-empty list is already shown, the incoming items go on top.
     */
    public void setItems(List<T> items) {
        setItems(items, true);
    }

    public void setItems(final List<T> items, boolean appendIfNotEmpty) {
        // A fragment that is not attached has no activity or list view, so late results are
        // dropped and only logged.
        if (!isAdded()) {
            Log.d(LOG_TAG, "setItems NOT ADDED");
            return;
        }
        hideListLoading();
        // Prepend path, taken only when a non-empty list is already shown. The incoming list
        // becomes mItems with the old items added after it, so 2 new items and 3 old ones give a
        // 5-item mItems with the new ones at positions 0 and 1.
        if (appendIfNotEmpty && mItems != null && mItems.iterator().hasNext()) {
            // Copies are taken first because mItems is then replaced by items, and items is grown
            // with the old entries.
            final List<T> newItems = new ArrayList<T>(items);
            final List<T> tempItems = new ArrayList<T>(mItems);
            mItems = items;
            mItems.addAll(tempItems);
            // Each new item is inserted at adapter index 0 in turn, and a single
            // notifyDataSetChanged then redraws the list.
            for (T item : newItems) {
                mAdapter.insert(item, 0);
            }
            mAdapter.notifyDataSetChanged();
            // The snackbar reports the number of new items, and its action scrolls back to the top
            // where they were placed.
            Snackbar.make(getListView(), String.format("%d nuovi elementi", newItems.size()), Snackbar.LENGTH_LONG)
                    .setAction("VEDI", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getListView().smoothScrollToPosition(0);
                        }
                    }).show();
        } else {
            // Replace path: used on the first load, when the current list is empty, or when
            // appendIfNotEmpty is false.
            mItems = items;
            mAdapter = new Adapter(mActivity, items, this);
            setListAdapter(mAdapter);
        }
    }

    /**
     * Hands the empty state to the host activity instead of using this fragment's own empty
     * layout.
     */
    protected void setEmptyFragment(int iconResourceId, String testo) {
        hideListLoading();
        getBaseActivity().setEmpty(iconResourceId, testo);
    }

    protected void setEmptyLayout(int iconResourceId, String testo) {
        hideListLoading();
        // Missing views are skipped, so a call made before onCreateView only hides the progress
        // bar.
        if (empty_layout != null) {
            image_empty = (ImageView) empty_layout.findViewById(R.id.image_empty);
            text_empty = (TextView) empty_layout.findViewById(R.id.text_empty);

            if (getActivity() != null && image_empty != null) {
                image_empty.setImageDrawable(ContextCompat.getDrawable(getActivity(), iconResourceId));
            }
            if (text_empty != null) {
                text_empty.setText(testo);
            }
        }
    }

    protected void showEmptyLayout(boolean show) {
        hideListLoading();
        // Exactly one of the empty layout and the list container is visible after this call.
        if (show) {
            empty_layout.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keep the host as listener when it implements the callbacks.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drop the reference to the host's callbacks.
        mCallbacks = null;
    }

    private BaseActivity getBaseActivity() {
        return mActivity;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);

        // A subclass that returns true from shouldOverrideDetailNavigation handles the click
        // itself with the clicked item and row. Position indexes mItems directly, so mItems must
        // match the rows on screen.
        if (shouldOverrideDetailNavigation()) {
            overrideDetailNavigation(mItems.get(position), view);
        } else {
            Class<TDettaglioActivity> activityClass = getClassDettaglioActivity();
            // The subclass's third type argument is the detail activity; when it is
            // BaseDetailActivity itself, no navigation happens.
            if (activityClass != BaseDetailActivity.class) {
                Intent intent = new Intent(getActivity(), activityClass);
                // Extras: the id from getItemDetailId (0 unless overridden), the item itself as a
                // Serializable, the simple name of this fragment's class, and the list type as
                // text or the string null.
                intent.putExtra("id", getItemDetailId(mItems.get(position)));
                intent.putExtra("detail", mItems.get(position));
                intent.putExtra("from", getClass().getSimpleName());
                Type t = getListType();
                intent.putExtra("info", t != null ? t.toString() : "null");
                NavigationManager.get().navigate(getActivity(), intent);
                overrideTransitions();
            }

        }

    }

    /**
     * Slide in from the right for the incoming screen, with no animation for the outgoing one.
     */
    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    protected boolean shouldOverrideDetailNavigation() {
        return false;
    }

    protected void overrideDetailNavigation(T item, View anchor) {
    }

    protected int getItemDetailId(T item) {
        return 0;
    }

    private boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Both loading helpers check the progress bar for null, so they do nothing before
     * onCreateView.
     */
    protected void showListLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideListLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is written only while a row is active, so after a restore onViewCreated finds no
        // key and leaves every row unchecked.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        String listJson = new Gson().toJson(mItems);
        outState.putString(ARG_LIST, listJson);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other value checks that row.
     * The value is stored either way, so a later clear knows which row to uncheck.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    protected abstract int getListItemLayout();

    /**
     * Binds model to the holder of a non-header row, which may be a recycled one.
     */
    protected abstract void fillView(T model, ViewHolder holder, int position);

    /**
     * Builds the holder for a freshly inflated row; getView stores it as the view's tag so the row
     * can be reused.
     */
    protected abstract ViewHolder createViewHolder(View view);

    /**
     * Full generic List<T> type that Gson needs to rebuild the saved JSON, because T is erased at
     * runtime; it is also sent as text with detail intents.
     */
    protected abstract Type getListType();

    /**
     * A host that implements this is stored in onAttach and dropped in onDetach.
     */
    public interface Callbacks<T, TDettaglioFragment, TDettaglioActivity> {
        void onItemSelected(T item, TDettaglioFragment pDettaglioFragment, TDettaglioActivity pDettaglioActivity);
    }

    /**
     * Header rows reuse the item layout but only set android.R.id.text1 to the model's toString,
     * so that layout must contain such a TextView.
     */
    protected View getListHeaderLayout(T model) {
        View view = LayoutInflater.from(getActivity()).inflate(getListItemLayout(), null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(model.toString());
        return view;
    }

    /**
     * These reflection reads work only when the runtime class directly extends BaseListFragment
     * with concrete type arguments. Otherwise getGenericSuperclass is not a ParameterizedType, and
     * the cast throws.
     */
    protected Class<TDettaglioFragment> getClassTipoFragment() {
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<TDettaglioFragment>) superClass.getActualTypeArguments()[0];
    }

    private Class<TDettaglioFragment> getClassDettaglioFragment() {
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<TDettaglioFragment>) superClass.getActualTypeArguments()[1];
    }

    /**
     * Index 2 is the detail activity type that onListItemClick compares and starts.
     */
    private Class<TDettaglioActivity> getClassDettaglioActivity() {
        ParameterizedType superClass = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<TDettaglioActivity>) superClass.getActualTypeArguments()[2];
    }


    /**
     * Inner class, so it can call the fragment's abstract layout and binding methods. Its
     * constructor installs it as the list adapter of listFragment.
     */
    public class Adapter extends ArrayAdapter<T> {

        public Adapter(Context context, List<T> list, BaseListFragment<T, TDettaglioFragment, TDettaglioActivity> listFragment) {
            super(context, getListItemLayout(), list);
            listFragment.setListAdapter(this);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are read from mItems, not from the adapter's own list; when mItems is null, the
            // recycled view is returned unchanged.
            if (mItems != null) {
                T model = mItems.get(position);

                // Header rows get a new view each time and are disabled so they take no clicks.
                // They carry no tag, so when one comes back as convertView for a normal row, the
                // tag check below inflates a fresh row.
                if ((model instanceof ListGroup) && ((ListGroup) model).isHeader()) {
                    convertView = getListHeaderLayout(model);
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                } else {
                    ViewHolder vh;
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(getListItemLayout(), null);
                        vh = createViewHolder(convertView);
                        convertView.setTag(vh);
                    } else {
                        vh = (ViewHolder) convertView.getTag();
                    }
                    fillView(model, vh, position);
                }
            }
            return convertView;
        }
    }

    /**
     * Empty base for per-row view holders; subclasses add the views that fillView fills.
     */
    public abstract class ViewHolder {

    }

    /**
     * Only a HomeActivity host has its menu changed; with any other host the call does nothing.
     */
    protected void setHomeMenu(int menuId) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setMenu(menuId);
        }
    }
}
