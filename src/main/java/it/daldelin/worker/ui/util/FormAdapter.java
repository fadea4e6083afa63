/*
 * Turns a list of FormModel entries into ListView rows, one row layout per input kind, and keeps
 * each entry's value in step with what the user enters. getView picks a builder by InputType. Each
 * builder inflates its row, fills it from the model, attaches the help button, registers the input
 * with the InputValidator and installs listeners that write the user's choice back into the
 * model's value and re-run validation. setValidationLayout then paints the locked and error state
 * from the model. The models are the shared state: validate() checks them through the validator
 * and getValues() reads them back as a name-to-value map.
 */
package it.daldelin.worker.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.util.form.AutocompleteDialog;
import it.daldelin.worker.ui.util.form.BaseFormSelectionDialog;
import it.daldelin.worker.ui.util.form.IdValue;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class FormAdapter extends BaseAdapter {

	private Activity context;                                 // activity that created the adapter
	/**
	 * The list passed to the constructor is stored as is, so the caller's list and this adapter
	 * see the same entries, and getValues reads the values held in these same models.
	 */
	public ArrayList<FormModel> data;                         // Data of the adapter

    public InputValidator validator;
	private LayoutInflater inflater = null;

	/**
	 * Date a picker opens on. These fields are shared by every date row: each bind of a date row
	 * sets them from that field's StarDate, and each pick sets them to the chosen date, so a
	 * picker opens at whichever of these was written last.
	 */
	private int mYear; 
	private int mMonth; 
	private int mDay;

	public FormAdapter(Activity context, ArrayList<FormModel> objectsInt) {
		this.context = context;
		this.data = objectsInt;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Not validating the focus change listener.
        validator = new InputValidator(context);
        validator.handleFocusChange = false;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so the ID of an entry shifts when entries are inserted
		// before it.
		return position;
	}

	/**
	 * Unlike addItems, this does not call notifyDataSetChanged, so the caller must do so before
	 * the new row appears.
	 */
	public void addItem(FormModel formModel) {
		this.data.add(formModel);
	}

	public void addItems(Collection<FormModel> formModels) {
		this.data.addAll(formModels);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // A null entry gets no row built; the convertView passed in is returned unchanged, as it
        // is for an InputType with no case below.
        if (data.get(position) != null) {
            FormModel formModel = data.get(position);
            // Each builder inflates a fresh row and does not reuse convertView, so the state of
            // every row is rebuilt from its FormModel on each bind.
            switch ( formModel.InputType ) {
                case Text:
                    convertView = setText(formModel, convertView);
                    break;
                case Radio:
                    convertView = setRadio(formModel, convertView);
                    break;
                case Checkbox:
                    convertView = setCheck(formModel, convertView);
                    break;
                case Label:
                    convertView = setTestoLabel(formModel, convertView);
                    break;
                case Date:
                    convertView = setDate(formModel, convertView);
                    break;
                case Autocomplete:
                    convertView = setAutocomplete(formModel, convertView);
                    break;
                default:
                    Log.d("FormAdapter", "View non presente");
            }
        }

		return convertView;
	}

   private View setCheck(final FormModel field, View convertView) {
       convertView = inflater.inflate(R.layout.row_checkbox, null);
       TextView txt = (TextView) convertView.findViewById(R.id.text);

       ImageView helper = convertView.findViewById(R.id.helper);
       setHelperButton(field, helper);

       // The label is drawn in black and the link in the accent colour and underlined, both
       // appended to the same TextView, so they read as one sentence.
       if (field.Label != null) {
           Spannable sb = new SpannableString(field.Label);
           sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.black)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           txt.append(sb);
       }
       if (field.Link != null) {
           Spannable sb = new SpannableString(field.Link);
           sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           sb.setSpan(new UnderlineSpan(),0,sb.length(),0);

           // A tap on the text opens LinkIntent only when both Link and LinkIntent are set;
           // otherwise the text does nothing on tap.
           if(field.LinkIntent != null)
               txt.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       context.startActivity(field.LinkIntent);
                   }
               });

           txt.append(sb);
       }
       else
           txt.setHint(field.getLabel());



       final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
       validator.addValidation(checkBox, field);
       // The value must be null or a Boolean, since it is cast; null shows as unchecked.
       checkBox.setChecked(field.value != null && (Boolean) field.value);

       checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               field.value = isChecked;

               if (field.validation != null)
                   field.isValid = validator.validate(field);
           }
       });

       setValidationLayout(checkBox, field);
       return convertView;
   }

   /**
    * Sets the Input as DatePicker
    */
	private View setDate(final FormModel field, View convertView) {

        convertView = inflater.inflate(R.layout.row_text, null);


        final EditText edit = convertView.findViewById(R.id.editRow);
        final TextInputLayout editText = convertView.findViewById(R.id.text);

        ImageView helper = convertView.findViewById(R.id.helper);
        setHelperButton(field, helper);

        // Unlike text and autocomplete rows, a date row is registered with the validator only when
        // it has a validation rule.
        if (field.validation != null)
            validator.addValidation(editText, field);

        editText.setHint(field.getLabel());
        edit.setText(field.value != null && field.value instanceof Date ? DateUtils.toShortDateString((Date) field.value) : null);

        // With focus disabled, no keyboard opens and a tap goes only to the click listener that
        // shows the picker.
        edit.setFocusable(false);

        Calendar minusDate = Calendar.getInstance();
        // StarDate must be set, because Calendar.setTime cannot take null.
        minusDate.setTime(field.StarDate);
        mYear = minusDate.get(Calendar.YEAR);
        // Calendar months and DatePickerDialog months both start at 0 for January, so the month
        // passes through without adjustment.
        mMonth = minusDate.get(Calendar.MONTH);  
        mDay = minusDate.get(Calendar.DAY_OF_MONTH);
        edit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {

                        // Only year, month and day are replaced, so the stored Date keeps the
                        // current time of day.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, selectedyear);
                        cal.set(Calendar.MONTH, selectedmonth);
                        cal.set(Calendar.DAY_OF_MONTH, selectedday);
                        Date date = cal.getTime();

                        // The pick is kept in the shared fields, so the next picker opened starts
                        // from it.
                        mDay = selectedday;
                        mMonth = selectedmonth;
                        mYear = selectedyear;

                        edit.setText(DateUtils.toShortDateString(date));

                        field.value = date;

                        if (field.validation != null)
                            field.isValid = validator.validate(field);
                    }

                }, mYear, mMonth, mDay);
                mDatePicker.setTitle(field.Placeholder);
                mDatePicker.show();    
            }
        });

        setValidationLayout(editText, field);
        return convertView;
    }

    /**
	 * Sets the input as Radio Buttons
	 */
	private View setRadio(final FormModel field, View convertView) {

		convertView    = inflater.inflate(R.layout.row_radio, null);

		TextView textO = (TextView) convertView.findViewById(R.id.text);
		textO.setHint(field.getLabel());

        ImageView helper = convertView.findViewById(R.id.helper);
        setHelperButton(field, helper);

        RadioButton[] rb = null;
		if (field.Items != null && field.Items.size() > 0) {
			rb = new RadioButton[field.Items.size()];
		}

		RadioGroup rg = (RadioGroup) convertView.findViewById(R.id.radioGroup);
		if(rb != null) {
			for (int i = 0; i < rb.length; i++) {
				rb[i] = new RadioButton(context);
				rb[i].setText(field.Items.get(i).getLabel());
				// Each button's ID is its index in Items, so the checkedId in the listener below
				// is used directly as an index into Items.
				rb[i].setId(i);

                rb[i].setGravity(Gravity.CENTER_HORIZONTAL);

                if (field.value != null && field.Items.get(i).value == field.value)
                    rb[i].setChecked(true);

				rg.addView(rb[i]);
			}

            // A required field with no value starts on the first item, and that item's value is
            // written to the model, so getValues returns it even if the user never taps.
            if (field.value == null && field.required ) {
                rb[0].setChecked(true);
                field.value = field.Items.get(0).value;
            }

			// The listener is attached only after the buttons are checked from the model, so that
			// setup does not write to the model or run validation.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					field.value = field.Items.get(checkedId).value;

                    if (field.validation != null)
                        field.isValid = validator.validate(field);
				}
			});
		}

		return convertView;
	}
	public View setText(final FormModel field, View convertView) {

        convertView = inflater.inflate(R.layout.row_text, null);

        final TextInputLayout editText = convertView.findViewById(R.id.text);
        final EditText editRow = convertView.findViewById(R.id.editRow);

        ImageView helper = convertView.findViewById(R.id.helper);
        setHelperButton(field, helper);

        // A keyboardType of 0 or below keeps the input type from the layout.
        if (field.keyboardType > 0)
            editRow.setInputType(field.keyboardType);

        // setLines(2) sets both the minimum and maximum to 2, and setMaxLines then raises the
        // maximum; with maxLines 5 the box opens two lines high and grows to five before
        // scrolling.
        if (field.maxLines > 1) {
            editRow.setBackgroundResource(R.drawable.border_textarea);
            editRow.setSingleLine(false);
            editRow.setLines(2);
            editRow.setMaxLines(field.maxLines);
            editRow.setVerticalScrollBarEnabled(true);
            editRow.setPadding(10, 10, 10, 10);
        } else
            editRow.setSingleLine();



        validator.addValidation(editText, field);
        editText.setHint(field.getLabel());
        editRow.setText(field.value != null ? field.value.toString() : null);

        // The send key is offered only when the model can submit, and submitAction is called only
        // for that action.
        if (field.canSubmit()) {
            editRow.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editRow.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // The text still being edited reaches the model before the submit.
                        field.value = editRow.getText().toString();
                        field.submitAction.apply(null);
                        handled = true;
                    }
                    // Returning false for other actions leaves them to the default handling.
                    return handled;
                }
            });
        }

        setValidationLayout(editText, field);

        // Text reaches field.value when the field loses focus or is sent, so text still being
        // edited is not yet in the model or in getValues().
        editRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    field.value = editRow.getText().toString();
                }
            }
        });

        // The request is not cleared here, so the field asks for focus again on every bind.
        if(field.isFocusRequested)
            editRow.requestFocusFromTouch();

        return convertView;
    }

    /* --Behaviour in base al componente (TextInputLayout o Checkbox)-- */
    private void setValidationLayout(View v, FormModel field) {
        if (v instanceof TextInputLayout) {
            TextInputLayout input = (TextInputLayout) v;
            EditText edit = input.getEditText();
            if (edit != null) {
                // The field is re-enabled first, so only the lock branch below leaves it disabled.
                edit.setEnabled(true);
                edit.setClickable(true);

                if (field.isLocked) {
                    edit.setEnabled(false);
                    edit.setClickable(false);
                    input.setHintTextAppearance(R.style.TextAppearance_App_TextInputForm_Validate);
                } else if (field.isValid != null) {
                    if (field.isValid) {
                        input.setError(null);
                        input.setHintTextAppearance(R.style.TextAppearance_App_TextInputForm);
                    } else {
                        // A false isValid requires field.validation to be set, since its error
                        // text is read here.
                        input.setError(field.validation.error);
                    }
                } else
                     input.setError(null);
            } // TODO: Implementare il setValidationLayout per gli altri View input (es. RadioButton ....)
        } else if (v instanceof CheckBox) {
            CheckBox ceckbox = (CheckBox)v;
            if (field.isValid != null && !field.isValid) {
                ceckbox.setError(field.validation.error);
            } else
                ceckbox.setError(null);
        }
    }

    /**
     * Opens a help dialog with the helper text as title and the message as body.
     */
    public class HelperOnClickListener implements View.OnClickListener {
        String helper;
        Activity activity;
        String message;

        public HelperOnClickListener(String helper, Activity activity, String message) {
            this.helper = helper;
            this.activity = activity;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            AlertDialog alertDialog;
            // Not cancelable, so only Ok closes it; Ok has no listener and only dismisses the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Settings
            builder.setCancelable(false)
                    .setTitle(helper)
                    .setMessage(message)
                    .setPositiveButton("Ok", null);

            // Create / Show
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
	 * Puts text in TextView field
	 */
	public View setTestoLabel(FormModel formModel, View convertView) {
		// A label row shows its text as a hint and has no input, validation or listener.
		convertView = inflater.inflate(R.layout.row_label, null);

        ImageView helper = convertView.findViewById(R.id.helper);
        setHelperButton(formModel, helper);

        TextView textO = (TextView) convertView.findViewById(R.id.text);
		textO.setHint(formModel.getLabel());
		return convertView;
	}

    /**
     * Prepares the Autocomplete on the field
     */
    private View setAutocomplete(final FormModel field, View convertView) {

        convertView = inflater.inflate(R.layout.row_text, null);

        final EditText editText = convertView.findViewById(R.id.editRow);
        // Multi-line, so a long selected value wraps instead of being cut off.
        editText.setSingleLine(false);

        final TextInputLayout inputLayout = convertView.findViewById(R.id.text);

        ImageView helper = convertView.findViewById(R.id.helper);
        setHelperButton(field, helper);

        validator.addValidation(inputLayout, field);
        inputLayout.setHint(field.getLabel());
        // Placeholder holds the text shown for the current choice; it is written back on
        // selection, so a rebuilt row shows the last pick.
        editText.setText(field.Placeholder);
        // Not focusable, so a tap opens the selection dialog instead of the keyboard.
        editText.setFocusable(false);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The hosting activity must be a BaseActivity, or this cast fails when the field
                 // is tapped.
                 new AutocompleteDialog((BaseActivity)context, field, new BaseFormSelectionDialog.SelectionListener() {
                    @Override
                    public void OnItemSelected(IdValue item) {
                        editText.setText(item.Value);
                        field.Placeholder = item.Value;
                        // The model stores the chosen item's Id, while the row shows its Value.
                        field.value = item.Id;

                        if (field.validation != null)
                            field.isValid = validator.validate(field);
                    }
                }).show();
            }
        });

        // The request is used up by the first bind, so a rebound row opens no further dialog.
        if(field.isFocusRequested) {
            field.isFocusRequested = false;
            editText.performClick();
        }

        setValidationLayout(inputLayout, field);

        return convertView;
    }

    /**
	 * Validates all fields
	 */
	public boolean validate() {
        // The validator field is public; when it is set to null the form counts as valid.
        return validator == null || validator.validateMap();
	}

	/**
	 * Return all the keys and values of the form
	 */
	public HashMap<String, Object> getValues() {
		HashMap<String, Object> map = null;

		// A null or empty list returns null, not an empty map.
		if(data != null && !data.isEmpty()) {
			map = new HashMap<String, Object>();
            for (FormModel m : data) {
                // Entries that share a Name overwrite each other, so the last one in the list
                // wins.
                map.put(m.Name, m.value);
            }
		}
		return map;
	}

    /**
     * Puts the HelperButton on the field
     */
    public void setHelperButton(final FormModel field, final ImageView helper) {
        // The button is only ever shown here, never hidden, so a row without help text keeps the
        // visibility set by its layout.
        if (field.Helper != null && !field.Helper.isEmpty()) {
            helper.setVisibility(View.VISIBLE);
            helper.setOnClickListener(new HelperOnClickListener("Aiuto:", context, field.Helper));
        }
    }
}
