package it.daldelin.worker.ui.util;

import android.graphics.drawable.Drawable;

/**
 * A line of text with its icon, shown by HelperArrayAdapter.
 */
public class Items {

    public String Descrizione;
    public Drawable Img;

    public Items(String descrizione, Drawable img) {
        this.Descrizione = descrizione;
        this.Img = img;
    }
}
