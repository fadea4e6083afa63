/*
 * A tile view that inflates the dashboardbox layout into itself and exposes its icon and title
 * views so callers can fill them in. A counter badge starts hidden and appears only when
 * setCounter gets a positive value. The XML constructor reads the title and icon from the
 * MenuBoxView styleable. The public code constructor passes no title or icon, so the caller sets
 * both afterwards.
 */
package it.daldelin.worker.ui.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.worker.R;

/**
 * Casella per costruire la griglia di navigazione della dashboard
 */
public class DashboardBoxView extends RelativeLayout {

    /**
     * Public so the fragment can set the icon and title right after construction; the fragment's
     * click listener also reads textView's text to decide where a tap leads.
     */
    public final ImageView imageView;
    public final TextView textView;
    public View view;
    private final TextView textViewCounter;

    private RelativeLayout layout;

    private int counter = 0;

    /**
     *
     * @param context: Contesto
     * @param attrs: Attributi grafici
     */
    public DashboardBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are read by index below and must be recycled once read.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MenuBoxView,
                0, 0);

        LayoutInflater.from(context).inflate(R.layout.dashboardbox, this);
        // The inflated layout's root is appended to this view, so it is the first child.
        layout = (RelativeLayout) getChildAt(0);

        imageView = (ImageView) findViewById(R.id.image_dashboardbox);
        textView = (TextView) findViewById(R.id.text_dashboardbox);

        textViewCounter = (TextView) findViewById(R.id.text_dashboardbox_counter);
        // The badge stays hidden until setCounter receives a count above zero.
        textViewCounter.setVisibility(GONE);

        try {
            // Indice 0: titolo, indice 1: icona
            String text = a.getString(0);
            textView.setText(text);

            Drawable image = a.getDrawable(1);
            imageView.setImageDrawable(image);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the text or drawable
            // throws.
            a.recycle();
        }
    }

    /**
     * @param context: Contesto
     * @param titoloMenu: Titolo
     * @param iconaMenu: Icona
     */
    private DashboardBoxView(Context context, String titoloMenu, Drawable iconaMenu) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dashboardbox, this);
        imageView = (ImageView) findViewById(R.id.image_dashboardbox);
        textView = (TextView) findViewById(R.id.text_dashboardbox);

        textViewCounter = (TextView) findViewById(R.id.text_dashboardbox_counter);
        textViewCounter.setVisibility(GONE);

        // A null icon keeps whatever image the inflated layout defines.
        if(iconaMenu != null)
            imageView.setImageDrawable(iconaMenu);

        textView.setText(titoloMenu);
    }

    public DashboardBoxView(Context context){
        // Passes a null title and icon, so the text starts empty and the layout's default image
        // shows until the caller fills them.
        this(context, null, null);
    }

    /**
     * Stores the count and shows it as text; for example 3 shows "3", while 0 or any negative
     * value hides the badge.
     */
    public void setCounter(int counter){
        this.counter = counter;
        if(textViewCounter != null){
            textViewCounter.setText(""+counter);
            textViewCounter.setVisibility(counter > 0 ? VISIBLE : GONE);
        }
    }
}
