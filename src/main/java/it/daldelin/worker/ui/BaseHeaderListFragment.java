/*
 * Shows a list of ListGroup items under sticky section headers and opens a detail activity when a
 * row is tapped. onStart calls the subclass's startLoadData until setItems has received a
 * non-empty list. setItems wraps that list in MyAdapter, which splits positions into sections at
 * header items. The adapter returns blank views at header positions, and the sticky list draws the
 * real headers through getHeaderView. The subclass builds rows and headers through the create/fill
 * hooks and the holder classes. The detail activity class is read by reflection from the
 * subclass's type arguments.
 */
package it.daldelin.worker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.util.ListGroup;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.NavigationManager;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A concrete subclass must extend this class directly with real classes for all three type
 * arguments, because the reflection helpers read them from getGenericSuperclass. A subclass of a
 * subclass, or a still-generic one, fails the ParameterizedType or Class cast.
 */
public abstract class BaseHeaderListFragment<T extends ListGroup, TDettaglioFragment extends Fragment, TDettaglioActivity extends Activity>
        extends BaseFragment {
    protected TextView resultsNum;
    protected Button searchButton;
    protected MyAdapter<T> adapter;
    /**
     * Only setItems sets this, and only for a non-empty list. While it stays null, every onStart
     * reloads. clear leaves it unchanged.
     */
    private List<T> itemList;
    private RelativeLayout empty;
    private ProgressBar progressBar;
    private StickyListHeadersListView stickyList;

    /**
     * Passes the tapped item both as its integer id and as the whole object. The item must be
     * Serializable at runtime, or the cast throws ClassCastException. The position indexes
     * itemList directly, so header items count as positions too.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Class<TDettaglioActivity> activityClass = getClassDettaglioActivity();
            Intent intent = new Intent(getActivity(), activityClass);
            intent.putExtra("id", getItemDetailId(itemList.get(position)));
            intent.putExtra("detail", (Serializable) itemList.get(position));
            NavigationManager.get().navigate(getActivity(), intent);
            overrideTransitions();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a non-empty setItems, later starts skip startLoadData and keep the stored list.
        if (itemList != null) {
            return;
        }
        startLoadData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_list_header, container, false);
        stickyList = (StickyListHeadersListView) v.findViewById(R.id.list);

        empty = (RelativeLayout) v.findViewById(R.id.empty_tab);
        // The subclass fills the empty-state view as soon as it exists, before any results arrive.
        setEmptyResult(empty);

        searchButton = (Button) v.findViewById(R.id.search_parameters_header);
        resultsNum = (TextView) v.findViewById(R.id.search_results_header);

        progressBar = (ProgressBar) v.findViewById(R.id.progress);

        return v;
    }

    /**
     * Both loading toggles tolerate being called before onCreateView has found the progress bar.
     */
    protected void showListLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideListLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Requires onCreateView to have run, since stickyList and empty are used without null checks.
     * A null or empty list only shows the empty view and keeps the previous itemList and adapter.
     * A non-empty one replaces both and rebuilds the sections.
     */
    public void setItems(ArrayList<T> items) {
        hideListLoading();

        if (items != null && items.size() > 0) {
            stickyList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            this.itemList = items;
            adapter = new MyAdapter<>(getContext(), items);
            stickyList.setAdapter(adapter);
            stickyList.setOnItemClickListener(itemClickListener);
        } else {
            stickyList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    public void clear() {
        // An empty adapter, not null: the sticky list would lay out a null one and throw.
        stickyList.setAdapter(new MyAdapter<>(getContext(), new ArrayList<T>()));
    }

    protected void overrideTransitions() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
    }

    protected Class<TDettaglioFragment> getClassTipoFragment() {
        return (Class<TDettaglioFragment>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private Class<TDettaglioFragment> getClassDettaglioFragment() {
        return (Class<TDettaglioFragment>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    /**
     * Index 2 is TDettaglioActivity in the subclass declaration. For example, extends
     * BaseHeaderListFragment<Item, ItemFragment, ItemActivity> gives ItemActivity.class.
     */
    private Class<TDettaglioActivity> getClassDettaglioActivity() {
        return (Class<TDettaglioActivity>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[2];
    }

    protected abstract void startLoadData();

    protected abstract int getItemDetailId(T item);

    protected abstract int getListItemLayout();

    protected abstract void fillViewHeader(String header, HeaderViewHolder holder);

    protected abstract HeaderViewHolder createHeaderViewHolder(View convertView);

    protected abstract void setEmptyResult(RelativeLayout empty);

    protected abstract void fillView(T item, ItemViewHolder holder, int position);

    protected abstract ItemViewHolder createItemViewHolder(View convertView);

    /**
     * Positions are indices into the given list, so header items occupy positions too. Each
     * section is keyed by the position of the item that starts it. Item 0 always starts the first
     * section, whether or not it is a header.
     */
    public class MyAdapter<TList extends ListGroup> extends BaseAdapter implements
            StickyListHeadersAdapter, SectionIndexer {

        private static final String TAG = "ADAPTER";
        private final Context context;
        private final LayoutInflater inflater;
        private final List<TList> items;
        /**
         * Sorted section-start positions. Index i here is section i for the SectionIndexer
         * methods.
         */
        private Integer[] sectionsIndices;
        /**
         * Header text per section, in the same order. An entry is null where the starting item is
         * not a header.
         */
        private String[] sectionStrings;
        private HashMap<Integer, List<Integer>> mapSection;

        public MyAdapter(Context context, List<TList> items) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            this.items = items;

            mapSection = loadSectionsIndices();
            loadSectionStrings(items);
        }

        /**
         * Example: [H0, a1, a2, H3, b4] gives {0:[1,2], 3:[4]} and starts [0, 3]. A header
         * followed directly by another header still gets an entry with an empty list. The last
         * section is stored only if it has rows, so [H0, a1, H2] yields just {0:[1]}. An empty
         * list gives no sections.
         */
        private HashMap<Integer, List<Integer>> loadSectionsIndices() {
            HashMap<Integer, List<Integer>> mapSectionIndices = new HashMap<>();
            ArrayList<Integer> sections = new ArrayList<>();

            int lastId = 0;
            for (int i = 1; i < items.size(); i++) {
                if (items.get(i).isHeader()) {
                    mapSectionIndices.put(lastId, sections);
                    lastId = i;
                    sections = new ArrayList<>();
                } else {
                    sections.add(i);
                }
            }
            if (sections.size() > 0) {
                mapSectionIndices.put(lastId, sections);
            }

            int j = 0;
            sectionsIndices = new Integer[mapSectionIndices.size()];
            for (int key : mapSectionIndices.keySet()) {
                sectionsIndices[j++] = key;
            }
            // HashMap order is not position order once positions exceed its table size.
            Arrays.sort(sectionsIndices);

            return mapSectionIndices;
        }

        private void loadSectionStrings(List<TList> items) {
            sectionStrings = new String[sectionsIndices.length];

            for (int i = 0; i < sectionsIndices.length; i++) {
                TList item = items.get(sectionsIndices[i]);
                if (item.isHeader())
                    sectionStrings[i] = item.getHeader();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Log.d(TAG, String.format("position: %d, convertView: %s", position, convertView != null ? String.valueOf(convertView.getId()) : "null"));
            // inflate new layout and setup its ViewHolder if
            // convertView is not a recyclable view
            ItemViewHolder holder;

            // Header positions get a blank, untagged View, because the sticky list draws headers
            // separately. The null-tag check below keeps such a recycled blank view from being
            // used as a row.
            if (checkIsHeader(position)) {
                convertView = new View(getContext());
            } else {
                if (convertView == null || (convertView.getTag() == null)) {
                    convertView = inflater.inflate(getListItemLayout(),
                            parent, false);
                    holder = createItemViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    // recycle old view when available instead of inflating new
                    // one
                    holder = (ItemViewHolder) convertView.getTag();
                }
                fillView((T) items.get(position), holder, position);
            }
            return convertView;
        }

        /**
         * View che rappresenta l'header della sezione
         */
        @Override
        public View getHeaderView(int position, View convertView,
                                  final ViewGroup parent) {
            // inflate a new layout for the header
            convertView = inflater.inflate(R.layout.list_header, parent, false);
            HeaderViewHolder holder = createHeaderViewHolder(convertView);

            // get the header id
            final int id = (int) getHeaderId(position);
            // get the real section string
            final int index = Arrays.asList(sectionsIndices).lastIndexOf(id);
            // Example with starts [0, 3]: position 4 has header id 3, which is at index 1, so the
            // header shows sectionStrings[1]. Concatenating with "" turns a null entry into the
            // text "null". A new header view is inflated on every call.
            final String stringheader = sectionStrings[index];
            fillViewHeader("" + stringheader, holder);
            return convertView;

        }

        /**
         * Remember that these have to be static, postion=1 should always return
         * the same id that is.
         */
        @Override
        public long getHeaderId(int position) {
            // All rows of a section must return the same id for the sticky list to group them. A
            // section start returns its own position. A row returns the key of the section list
            // containing it, found by scanning every section. A position in no section falls back
            // to 0. Example: in {0:[1,2], 3:[4]}, position 2 returns 0.
            int id = 0;

            if (!mapSection.containsKey(position)) {
                for (int i = 0; i < mapSection.size(); i++) {
                    ArrayList<Integer> list = (ArrayList<Integer>) mapSection.get(sectionsIndices[i]);
                    if (list.contains(position)) {
                        id = sectionsIndices[i];
                        break;
                    }
                }
            } else {
                id = position;
            }

            return id;
        }

        @Override
        public Object[] getSections() {
            return sectionStrings;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // No sections means position 0. Out-of-range indices are clamped: with starts [0, 3],
            // index 5 becomes 1 and returns 3, and index -1 returns 0.
            if (sectionsIndices.length == 0) {
                return 0;
            }

            if (sectionIndex >= sectionsIndices.length) {
                sectionIndex = sectionsIndices.length - 1;
            } else if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            return sectionsIndices[sectionIndex];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the section whose start is the last one at or before the position. With
            // starts [0, 3], position 2 gives 0 and position 4 gives 1. A position before the
            // first start gives -1.
            for (int i = 0; i < sectionsIndices.length; i++) {
                if (position < sectionsIndices[i]) {
                    return i - 1;
                }
            }

            return sectionsIndices.length - 1;
        }

        private boolean checkIsHeader(int position) {
            boolean isHeader = false;

            for (int i = 0; i < sectionsIndices.length; i++) {
                if (position == sectionsIndices[i]) {
                    isHeader = true;
                }
            }

            return isHeader;
        }
    }

    /**
     * Empty bases for the subclass's holders. As inner classes they need an instance of this
     * fragment to be created.
     */
    public abstract class HeaderViewHolder {

    }

    public abstract class ItemViewHolder {

    }

}
