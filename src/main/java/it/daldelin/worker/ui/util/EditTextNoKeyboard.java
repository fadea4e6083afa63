package it.daldelin.worker.ui.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class EditTextNoKeyboard extends EditText {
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
    public void setOnClickListener(View.OnClickListener l) {
        // Shows a date picker instead of registering the listener
        DatePickerDialog mDatePicker = new DatePickerDialog(context, null, 2016, 1, 1);
        mDatePicker.show();
        Log.d("EditTextNoKeyboard", "click");
    }

}
