/*
 * Runs the first-launch introduction as a swipeable pager. Whether the app is branded decides the
 * page list: five pages normally, two when branded. The same choice decides how many indicator
 * dots stay visible. The adapter turns each IntroPage into a fragment. onPageSelected keeps the
 * dots and the Next/Finish buttons in step with the current page. Finish stores that the intro was
 * shown through the data manager and closes the activity with its exit transition.
 */
package it.daldelin.worker.ui.intro;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
     * will keep every loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private List<Integer> dotIds = Arrays.asList(
            R.id.view_pager_page_1,
            R.id.view_pager_page_2,
            R.id.view_pager_page_3,
            R.id.view_pager_page_4,
            R.id.view_pager_page_5);

    /**
     * Normal page list; its order is the swipe order, and its five entries match the five dot
     * views in the layout.
     */
    private final List<IntroPage> PAGES = Arrays.asList(
            new IntroPage(R.drawable.intro_scegli, R.string.intro_page_1),
            new IntroPage(R.drawable.intro_notifiche, R.string.intro_page_3),
            new IntroPage(R.drawable.intro_disponibilita, R.string.intro_page_4),
            new IntroPage(R.drawable.intro_token, R.string.intro_page_6),
            new IntroPage(R.drawable.intro_doc, R.string.intro_page_5));

    /**
     * Branded page list; with only two pages, only the first two dots are kept and the other three
     * are hidden in onCreate.
     */
    private final List<IntroPage> PAGES_BRAND = Arrays.asList(
            new IntroPage(R.drawable.intro_token_brand, R.string.intro_page_6),
            new IntroPage(R.drawable.intro_doc_brand, R.string.intro_page_5));


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Holds only the dots of pages actually shown, so index i is the dot of page i; onPageSelected
     * activates dots by this index.
     */
    private final List<View> dots = new ArrayList<>();
    private Button buttonFinish;
    private Button buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The same isBranded() check is repeated below for the dots, so the dot count and the page
        // count agree.
        List<IntroPage> pages;
        if (TWApplication.isBranded()) {
            pages = PAGES_BRAND;
        } else {
            pages = PAGES;
        }
        // Create the adapter that will return a fragment for each intro page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), pages);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        if (mViewPager != null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mViewPager.addOnPageChangeListener(this);
        }
        buttonFinish = (Button) findViewById(R.id.button_intro_finish);
        buttonNext = (Button) findViewById(R.id.button_intro_next);

        if (buttonNext != null)
            buttonNext.setOnClickListener(this);

        if (buttonFinish != null)
            buttonFinish.setOnClickListener(this);

        // All five dot views in layout order; which of them join dots depends on the branded flag.
        final List<View> dotViews = Arrays.asList(
                findViewById(R.id.view_pager_page_1),
                findViewById(R.id.view_pager_page_2),
                findViewById(R.id.view_pager_page_3),
                findViewById(R.id.view_pager_page_4),
                findViewById(R.id.view_pager_page_5)
        );
        // Both page lists have at least two pages, so the first two dots are always kept.
        dots.add(dotViews.get(0));
        dots.add(dotViews.get(1));
        if (!TWApplication.isBranded()) {
            dots.add(dotViews.get(2));
            dots.add(dotViews.get(3));
            dots.add(dotViews.get(4));
        } else {
            // GONE rather than INVISIBLE, so the hidden dots take no space and the two remaining
            // dots lay out as a pair.
            dotViews.get(2).setVisibility(View.GONE);
            dotViews.get(3).setVisibility(View.GONE);
            dotViews.get(4).setVisibility(View.GONE);
        }


        // Opens on the first page and activates its dot directly, so the indicator is correct
        // before any page change is reported.
        mViewPager.setCurrentItem(0);
        dots.get(0).setActivated(true);
    }

    @Override
    public void onClick(View v) {
        // Next moves one page forward; on the last page Next is hidden, so the button is only
        // pressed on earlier pages.
        if (buttonNext == v) {
            int nextPosition = mViewPager.getCurrentItem() + 1;
            mViewPager.setCurrentItem(nextPosition);
        } else if (buttonFinish == v) {
            finishIntro();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Compares against the adapter's page count, e.g. branded: 2 pages, so position 1 >= 1 is
        // last; otherwise position 4 of 5.
        boolean isLast = position >= (mSectionsPagerAdapter.mPages.size() - 1);
        // Exactly one dot is activated, the one matching the selected page; all others are
        // cleared.
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setActivated(i == position);
        }
        // On the last page Next is swapped for Finish; on any earlier page the reverse.
        buttonNext.setVisibility(isLast ? View.GONE : View.VISIBLE);
        buttonFinish.setVisibility(isLast ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The setting is saved before the activity is closed.
     */
    private void finishIntro() {
        getDataManager().saveSettingIntroShown(true);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Builds one IntroPageFragment per IntroPage; mPages is public so onPageSelected can read the
     * page count from it.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<IntroPage> mPages;

        public SectionsPagerAdapter(FragmentManager fm, List<IntroPage> pages) {
            super(fm);
            this.mPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // Tells the fragment whether more pages follow, e.g. with 5 pages positions 0 to 3 get
            // true and position 4 gets false.
            boolean isNotLast = position < (mPages.size() - 1);
            return IntroPageFragment.newInstance(mPages.get(position), isNotLast);
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no titles.
            return null;
        }
    }
}
