/*
 * A text field that never opens the soft keyboard. Once a click listener is set, each click opens
 * a date picker and writes the chosen date into the field as a short date string.
 */
package it.daldelin.worker.ui.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import it.daldelin.trenkpluslib.utils.DateUtils;

import java.util.Calendar;

public class EditTextNoKeyboard extends EditText {
    /**
     * Kept for the dialog, which needs a context in order to show.
     */
    private Context context;

    public EditTextNoKeyboard(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextNoKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Not a text editor, so no soft keyboard is shown
        return false;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        // Each click shows a date picker, then reaches the listener
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on fixed preset values, not on the field's current text. The
                // month argument is zero-based, so 1 is the second month.
                DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The chosen date fills the field
                        Calendar cal = Calendar.getInstance();
                        // Only the date changes; the time of day stays the current one.
                        cal.set(year, month, dayOfMonth);
                        setText(DateUtils.toShortDateString(cal.getTime()));
                    }
                }, 2016, 1, 1);
                mDatePicker.show();
                Log.d("EditTextNoKeyboard", "click");
                // show does not block, so the caller's listener runs at once, before any date is
                // picked.
                if (l != null)
                    l.onClick(v);
            }
        });
    }

}
