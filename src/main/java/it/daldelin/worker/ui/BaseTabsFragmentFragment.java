/*
 * Base fragment that inflates tabs over a ViewPager, builds the pager adapter from the fragments
 * and titles its subclass has stored, and links the TabLayout to the pager. Loading goes through
 * the startLoadData hook, which onResume calls on every resume while isLoaded is false.
 */
package it.daldelin.worker.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.daldelin.worker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager. Subclasses fill fragmentSparseArray and tabTitles with the same indexes
 * before the view is created; startLoadData runs on resume until isLoaded is set.
 */
public abstract class BaseTabsFragmentFragment extends BaseFragment {

    /**
     * Keyed by tab index from 0. setupViewPager reads keys 0 to tabTitles.size() - 1, and a
     * missing key gives that tab a null fragment.
     */
    protected final SparseArray<Fragment> fragmentSparseArray = new SparseArray<>();
    protected final List<String> tabTitles = new ArrayList<>();
    protected ViewPager mViewPager;
    protected TextView headerAziende;
    protected boolean isLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_tabs, container, false);
        headerAziende = (TextView) view.findViewById(R.id.header_aziende);
        mViewPager = (ViewPager) view.findViewById(R.id.pager_base);
        // Must run before setupWithViewPager, which reads the adapter's count and page titles to
        // build the tabs.
        setupViewPager();
        ((TabLayout) view.findViewById(R.id.tabs_base)).setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoaded) {
            startLoadData();
        }
    }

    protected abstract Fragment getDetailFragment(int position);

    /**
     * Empty by default; a subclass that overrides it should set isLoaded once its data is in, or
     * it runs again on each resume.
     */
    protected void startLoadData() {
    }

    protected void setupViewPager() {
        // getChildFragmentManager nests the tab fragments under this fragment, so they follow its
        // lifecycle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // tabTitles sets the number of tabs; fragments stored at indexes at or beyond its size are
        // ignored.
        for (int i = 0; i < tabTitles.size(); i++) {
            adapter.addFragment(fragmentSparseArray.get(i), tabTitles.get(i));
        }
        mViewPager.setAdapter(adapter);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is
            // already in the manager; the stored instance is returned, not a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
