/*
 * Hosts the ad lists in a tabbed ViewPager with a single "all" tab. onCreate registers the list
 * fragment and its title under the same index. setupViewPager then adds each fragment to the
 * adapter in index order and listens for page changes. When the page changes, any soft keyboard is
 * hidden.
 */
package it.daldelin.worker.ui.announces;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.announces.BaseAnnunciViewModel;

public class AnnunciTabsFragment extends BaseTabsFragmentFragment implements ViewModelCallbacks<TWRispostaAnnunciModel>, ViewPager.OnPageChangeListener{

    private AnnunciListFragment mAnnunciAll;
    private AnnunciListFragment mAnnunciSuggested;

    BaseAnnunciViewModel mViewModel;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment's key in fragmentSparseArray must equal its title's position in tabTitles,
        // because setupViewPager pairs them by index.
        mAnnunciAll = AnnunciListFragment.newInstance(true);
        fragmentSparseArray.append(0, mAnnunciAll);
        tabTitles.add(getString(R.string.announce_tab_title_all));

        setHasOptionsMenu(true);
    }

    @Override
    protected Fragment getDetailFragment(int position) {
        return null;
    }

    @Override
    public void onResponse(TWRispostaAnnunciModel response) {

    }

    @Override
    protected void setupViewPager(){
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Walks the indices of tabTitles, so a title with no fragment registered under the same
        // index would give the adapter a null fragment.
        for(int i = 0; i<tabTitles.size(); i++){
            adapter.addFragment(fragmentSparseArray.get(i), tabTitles.get(i));
        }

        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        /* Dismiss soft keyboard when switching tab */
        if (getActivity().getCurrentFocus() != null) {
            View view = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
