/*
 * Base activity that frames a list fragment and a detail fragment with a toolbar and a drawer,
 * around a page layout chosen by the subclass. onCreate resolves the fragment classes from the
 * subclass's type arguments and builds the frame. It then inflates the page into a ViewStub and
 * finally calls startLoadData. onAttachFragment captures the list and detail fragments as they
 * attach, by matching those classes. On a successful TrenkPlus response, the subclass extracts the
 * items and they are handed to the list fragment.
 */
package it.daldelin.worker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.R;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Type arguments are read by position (1 detail activity, 2 list fragment, 3 detail fragment). The
 * concrete subclass must therefore extend this class directly with actual classes, or the
 * reflection casts fail.
 */
@Deprecated
public abstract class BaseListActivity<T extends Serializable, TActivityDetail extends Activity, TFragmentList extends BaseListFragment, TFragmentDetail extends Fragment>
        extends BaseActivity implements BaseListFragment.Callbacks<T, TFragmentDetail, TActivityDetail> {

    protected BaseListFragment<T, TFragmentDetail, TActivityDetail> listFragment;
    private Fragment detailFragment;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private boolean mTwoPane;
    /**
     * Labels for the drawer list, shown in this order.
     */
    private final String[] MenuItems = { "Archivio", "Annunci", "Candidature", "News Feed"};

    private Class<TFragmentList> fragmentListClass;
    private Class<TFragmentDetail> fragmentDetailClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved before any layout is set, because onAttachFragment compares each attaching
        // fragment against these classes. While they are null, no fragment is captured.
        fragmentDetailClass = getDetailFragmentClass();
        fragmentListClass = getListFragmentClass();

        setContentView(R.layout.layout_app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setCollapsible(true);

        ActionBar actionBar = getSupportActionBar();
        // The drawer list is wired only when the toolbar actually became the support action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_activated_1, MenuItems));
        }

        // The subclass page replaces this stub when inflated. A ViewStub can be inflated only
        // once.
        ViewStub pageRenderer = (ViewStub) findViewById(R.id.page_renderer);
        pageRenderer.setLayoutResource(getPageLayout());
        pageRenderer.inflate();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        startLoadData();
    }

    protected abstract int getPageLayout();

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Retrieve the appropriate type instance
        if (fragment.getClass().equals(fragmentListClass)) {
            listFragment = fragmentListClass.cast(fragment);
        } else if (fragment.getClass().equals(fragmentDetailClass)) {
            detailFragment = fragmentDetailClass.cast(fragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure. For
            // more details, see the Navigation pattern on Android Design:
            //
            // http://developer.android.com/design/patterns/navigation.html#up-vs-back
            //
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);

        // A null list leaves the list fragment as it was. listFragment must already have attached,
        // or this throws NullPointerException.
        List<T> listBeans = getItemsFromTrenkPlusResponseSuccess(response);
        if (listBeans != null) {
            listFragment.setItems(listBeans);
        }
    }

    protected abstract List<T> getItemsFromTrenkPlusResponseSuccess(TrenkPlusClient.Response response);

    /**
     * Builds the detail fragment through its public no-argument constructor. Any failure is
     * printed and null is returned, so callers must handle null.
     */
    protected Fragment onCreateDetailFragment() {
        Fragment fragment = null;
        try {
            Class<TFragmentDetail> cls = getDetailFragmentClass();
            fragment = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    private Class<TFragmentDetail> getDetailFragmentClass() {
        return (Class<TFragmentDetail>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[3];
    }

    private Class<TFragmentList> getListFragmentClass() {
        return (Class<TFragmentList>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[2];
    }

    /**
     * Protected so subclasses can start the detail activity; this reads index 1 of the type
     * arguments.
     */
    protected Class<TActivityDetail> getDetailActivityClass() {
        return (Class<TActivityDetail>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
    }

    /**
     * Called once at the end of onCreate, after the page layout has been inflated, so its views
     * exist when loading starts.
     */
    protected abstract void startLoadData();
}
