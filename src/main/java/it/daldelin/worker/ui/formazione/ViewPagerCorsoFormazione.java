package it.daldelin.worker.ui.formazione;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the course slides in activity_corso_formazione. How far it can go is decided by the
 * adapter's count, which grows as slides are unlocked.
 */
public class ViewPagerCorsoFormazione extends ViewPager {

    public ViewPagerCorsoFormazione(Context context) {
        super(context);
    }

    public ViewPagerCorsoFormazione(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
