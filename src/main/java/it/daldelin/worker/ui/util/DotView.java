/*
 * A FrameLayout that inflates the dot layout into itself when built; it has only a Context
 * constructor.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import it.daldelin.worker.R;

public class DotView extends FrameLayout{
    public DotView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dot, this);
    }
}
