/*
 * Builds one menu box from the menubox layout: an icon, a label and a counter badge. The
 * MenuBoxView styleable attributes set the label and the icon when the view is inflated from XML.
 * setCount shows or hides the badge. setBoxEnabled tints the icon and label grey or white and
 * toggles the view's enabled state.
 */
package it.daldelin.worker.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.worker.R;

/**
 * Represents a custom menu item that can be added into a {@link MenuBoxContainerView}
 *
 */
public class MenuBoxView extends RelativeLayout {

    private final ImageView imageView;
    private final TextView textView;
    private final TextView textCounter;
    private int count;

    public MenuBoxView(Context context) {
        // Delegates with null attributes, so only the layout is inflated and the label and icon
        // stay as the layout defines them.
        this(context, null);
    }

    public MenuBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.menubox, this);

        imageView = (ImageView) findViewById(R.id.image_menubox);
        textView = (TextView) findViewById(R.id.text_menubox);
        textCounter = (TextView) findViewById(R.id.text_menubox_counter);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.MenuBoxView,
                    0, 0);

            try {
                //extract attributes and initialize the view properties
                String text = a.getString(0);
                textView.setText(text);

                Drawable img = a.getDrawable(1);
                imageView.setImageDrawable(img);

                a.getInteger(2, 0);
            } finally {
                a.recycle();
            }
        }
    }




    /**
     * The badge shows only for positive values: 3 shows "3", while 0 or a negative count hides it,
     * though the text is set either way.
     */
    public void setCount(int count) {
        this.count = count;
        textCounter.setText(String.valueOf(count));
        textCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setBoxEnabled(boolean enable) {
        if (!enable) {
            // Needs a drawable already set on the image, since getDrawable() is tinted directly;
            // SRC_ATOP recolours the icon's opaque pixels grey while keeping its shape.
            imageView.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.grigio600), PorterDuff.Mode.SRC_ATOP);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.grigio600));
            setEnabled(false);
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            imageView.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            setEnabled(true);
        }
    }

}
