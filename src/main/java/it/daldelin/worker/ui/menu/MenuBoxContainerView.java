/*
 * Inflates the menubox_container layout into this LinearLayout. It then collects the direct
 * children that are MenuBoxView instances into menuBoxViewList, in child order.
 */
package it.daldelin.worker.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.daldelin.worker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * a custom container used to inflate the home menu boxes
 */
public class MenuBoxContainerView extends LinearLayout {

    /**
     * Stays null when the container has no children, or when the one-argument constructor is used,
     * since that constructor inflates nothing.
     */
    private List<MenuBoxView> menuBoxViewList;

    public MenuBoxContainerView(Context context) {
        super(context);
    }

    public MenuBoxContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MenuBoxView,
                0, 0);

        LayoutInflater.from(context).inflate(R.layout.menubox_container, this);

        try {


            //get a list of menuBox
            int count = getChildCount();
            if (count>0) {
                menuBoxViewList = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    // Only direct children are checked; a MenuBoxView nested inside another view
                    // group is not collected.
                    if (view instanceof MenuBoxView) {
                        menuBoxViewList.add((MenuBoxView) view);
                    }
                }
            }


        } finally {
            // Recycles the styled attributes even if collecting the children throws.
            a.recycle();
        }
    }

}
