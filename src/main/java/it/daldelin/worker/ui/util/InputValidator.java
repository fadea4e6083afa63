/*
 * Registers form widgets (text input layouts wrapping an edit text, and check boxes) with
 * validation rules, then checks them on demand, when a field loses focus, and through keyboard
 * actions. Each registration appends the widget to views and a matching validator to validators in
 * the same step, so a position in one list names the same field in the other. Registrations given
 * a match key are also indexed by that key, and form registrations by the form's name. validate
 * walks every validator in order, validateMap checks only keyed required fields, and getResult
 * compares two text fields for confirmation inputs.
 */
package it.daldelin.worker.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public class InputValidator {

    public static final String REGEX_REQUIRED = ".+";
    /**
     * Matching uses find, so a valid address anywhere inside longer text is accepted; the pattern
     * has no ^ or $ anchors.
     */
    public static final String REGEX_MAIL = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
            + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
            + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
            + ")+"; // (regex match mail)
    /**
     * Anchored patterns like this one must cover the whole text: exactly ten digits, so
     * "0123456789" passes and "+39 0123456789" fails.
     */
    public static final String REGEX_PHONE = "^[0-9]{10}$";
    public static final String REGEX_USERNAME = "^[0-9]{6}$";
    /**
     * Accepts either a sixteen-character uppercase code of letter groups and digit-or-letter
     * groups (6+2+1+2+1+3+1), or eleven plain digits.
     */
    public static final String REGEX_CODICE_FISCALE = "^([A-Z]{6}[0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]|[0-9]{11})$";
    public static final String REGEX_NAME = "^[a-zA-Z '-]+$";
    /**
     * Four to eight digits, so "1234" passes and "123" fails.
     */
    public static final String REGEX_PIN = "^[0-9]{4,8}$";
    public static final String ERROR_DEFAULT_MATCH = "I due campi non coincidono";
    public static final int ERROR_VALIDATION_USERNAME = R.string.error_validation_username;
    public static final int ERROR_VALIDATION_PIN = R.string.error_validation_pin;
    public static final int ERROR_DEFAULT = R.string.error_validation_default;
    public static final int ERROR_REQUIRED_DEFAULT = R.string.error_validation_required_default;

    /**
     * Registrations that do not pass isRequired are optional.
     */
    private static final boolean REQUIRED_DEFAULT = false;
    private static final String TAG = "InputValidator";

    /**
     * Read only while a text field is being registered, so changing it later does not add or
     * remove focus listeners on fields already registered.
     */
    public boolean handleFocusChange = true;

    private final Context context;
    private final String errorRequired;
    /**
     * views and validators each get one entry per registration, so the index returned by
     * addValidation, and ValidationModel.index, address both lists.
     */
    private final List<View> views = new ArrayList<>();
    private final List<ViewValidator> validators = new ArrayList<>();
    /**
     * Keyed by match key or form name; registering a key again replaces the earlier entry in these
     * maps, while both entries stay in the lists.
     */
    private final Map<String, View> viewsMap = new HashMap<>();
    private final Map<String, ViewValidator> validatorsMap = new HashMap<>();
    /**
     * Only forms registered through the FormModel overload appear here; validateMap uses it to
     * write results back.
     */
    private final Map<String, FormModel> modelMap = new HashMap<>();


    public InputValidator(Context context) {
        this.context = context;
        // Resolved once; every required text field left empty shows this message.
        this.errorRequired = this.context.getString(ERROR_REQUIRED_DEFAULT);
    }

    /**
     * The convenience overloads fill in the default error string and the optional flag, then all
     * lead to addValidation(View, ValidationModel, String) with no match key.
     */
    public int addValidation(View lineView, String regex) {
        return addValidation(lineView, regex, context.getString(ERROR_DEFAULT), REQUIRED_DEFAULT);
    }

    public int addValidation(View lineView, String regex, boolean isRequired) {
        return addValidation(lineView, regex, context.getString(ERROR_DEFAULT), isRequired);
    }

    public int addValidation(View lineView, String regex, @StringRes int errorString) {
        return addValidation(lineView, regex, this.context.getString(errorString), REQUIRED_DEFAULT);
    }

    public int addValidation(View lineView, String regex, @StringRes int errorString, boolean isRequired) {
        return addValidation(lineView, regex, this.context.getString(errorString), isRequired);
    }

    public int addValidation(View lineView, String regex, String error) {
        return addValidation(lineView, regex, error, REQUIRED_DEFAULT);
    }

    private int addValidation(View lineView, String regex, String error, boolean isRequired) {
        return addValidation(lineView, new ValidationModel(regex, error, isRequired));
    }

    public int addValidation(View lineView, final ValidationModel validation) {
        return addValidation(lineView, validation, null);
    }

    /**
     * The form's name doubles as match key, so validate(FormModel) and validateMap can find this
     * field by it and update the form's isValid.
     */
    public int addValidation(View lineView, final FormModel form) {
        int index = this.addValidation(lineView, form.validation, form.Name);
        this.modelMap.put(form.Name, form);
        return index;
    }

    public int addValidation(View lineView, final ValidationModel validation, String matchKey) {
        int index = -1;
        // A null widget or rule, or a widget that is neither a TextInputLayout nor a CheckBox,
        // registers nothing and returns -1.
        if (lineView == null || validation == null) return index;
        if (lineView instanceof TextInputLayout) {
            index = this.addValidation((TextInputLayout) lineView, validation, matchKey);
        } else if (lineView instanceof CheckBox) {
            index = this.addValidation((CheckBox) lineView, validation, matchKey);
        }
        return index;
    }

    public int addValidation(@NonNull final TextInputLayout lineInput, final ValidationModel validation, String matchKey) {
        int index = -1;
        // A layout with no edit text is skipped entirely and gives -1, leaving both lists
        // untouched.
        if (lineInput.getEditText() != null) {
            final EditText view = lineInput.getEditText();
            final TextInputLayoutValidator validator = new TextInputLayoutValidator(lineInput, validation);
            this.validators.add(validator);
            // Stored so the validator can find its neighbour in views for NEXT navigation and its
            // own text in getResult; it equals the returned index because views receives its entry
            // in this same call.
            validation.index = this.validators.indexOf(validator);
            // Zero or below means no input type was chosen, so the edit text keeps its own.
            if (validation.inputType > 0) { // se e' stato inizializzato
                view.setInputType(validation.inputType);
            }
            view.setOnEditorActionListener(validator);
            view.addTextChangedListener(validator);
            if (this.handleFocusChange) {
                view.setOnFocusChangeListener(validator);
            }
            // GO shows the go key and lets onEditorAction run actionGo; otherwise the NEXT key
            // moves focus to the following registered view.
            if (validation.actionGo != null) view.setImeOptions(EditorInfo.IME_ACTION_GO);
            else view.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            this.views.add(lineInput);
            if (matchKey != null) {
                this.validatorsMap.put(matchKey, validator);
                this.viewsMap.put(matchKey, lineInput);
            }
            // Position of this field in both lists; the third registration, for example, returns
            // 2.
            index = this.views.size() - 1;
        }
        return index;
    }

    /**
     * Check boxes get no editor or focus listeners, and their model index is not set here, so they
     * are checked only through the validate methods.
     */
    public int addValidation(@NonNull final CheckBox checkBox, final ValidationModel validation, String matchKey) {
        final CheckBoxValidator validator = new CheckBoxValidator(checkBox, validation);
        this.validators.add(validator);
        this.views.add(checkBox);
        if (matchKey != null) {
            this.validatorsMap.put(matchKey, validator);
            this.viewsMap.put(matchKey, checkBox);
        }
        return this.views.size() - 1;
    }

    /**
     * Returns true when no validator is keyed by the form's name, so an unknown form counts as
     * valid.
     */
    public boolean validate(@NonNull final FormModel key) {
        if (validatorsMap != null && !this.validatorsMap.isEmpty()) {
            final ViewValidator val = this.validatorsMap.get(key.Name);
            if (val != null) {
                boolean valido = val.validate(key);
                key.isValid = valido;
                final String passo = valido ? "VALIDO" : "NON VALIDO";
                final String param = String.format("%s -> %s", key.Name, passo);
                Log.d(TAG, param);
                return valido;
            }
        }
        return true;
    }

    /**
     * Unlike validate(), every keyed required field is checked even after a failure, so each one
     * shows its error; fields without a key and optional fields are skipped.
     */
    public boolean validateMap() {
        boolean isValid = true;
        if (this.validatorsMap != null && !this.validatorsMap.isEmpty()) {
            for (String key : this.validatorsMap.keySet()) {
                final ViewValidator val = this.validatorsMap.get(key);
                if (val != null && val.isRequired()) {
                    boolean step = val.validate();
                    // Views registered with a match key but no form have no model to update.
                    if (this.modelMap.containsKey(key)) this.modelMap.get(key).isValid = step;
                    final String passo = step ? "VALIDO" : "NON VALIDO";
                    final String param = String.format("%s -> %s", key, passo);
                    Log.d(TAG, param);
                    // step is computed before this line, so the short-circuit cannot skip a
                    // validator.
                    isValid = isValid && step;
                }
            }
        }
        return isValid;
    }

    /**
     * Runs the validators in registration order and stops at the first failure, so fields after it
     * keep their earlier error state.
     */
    public boolean validate() {
        if (this.validators != null && !this.validators.isEmpty()) {
            for (ViewValidator val : this.validators) {
                if (val != null) {
                    boolean valido = val.validate();
                    final String passo = valido ? "VALIDO" : "NON VALIDO";
                    final String param = String.format("%s -> %s", val.fieldName, passo);
                    Log.d(TAG, param);
                    if (!valido) return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares the text of the field at index in validators with the field registered under
     * matchKey. A confirmation field calls it with the original field's key and its own index.
     */
    public boolean getResult(String matchKey, int index) {
        // index must be a valid position in validators, or get throws.
        final ViewValidator validationA = this.validators.get(index);
        final ViewValidator validationB = this.validatorsMap.get(matchKey);
        boolean isEqual = true;
        // If either side is a check box or the key is unknown, the pair counts as equal.
        if (validationA instanceof TextInputLayoutValidator && validationB instanceof TextInputLayoutValidator) {
            final TextInputLayoutValidator validatorA = (TextInputLayoutValidator) validationA;
            final TextInputLayoutValidator validatorB = (TextInputLayoutValidator) validationB;
            final String a = validatorA.editText.getText().toString();
            final String b = validatorB.editText.getText().toString();
            isEqual = a.equals(b);
        }
        return isEqual;
    }


    /**
     * Common base for both widget kinds: the rule model, plus a name that validate() puts in its
     * log lines.
     */
    private abstract class ViewValidator {
        protected ValidationModel model;
        public String fieldName = "";

        protected abstract boolean validate();

        protected abstract boolean validate(FormModel key);

        /**
         * A validator with no model is treated as optional.
         */
        protected boolean isRequired() {
            return this.model != null && this.model.isRequired;
        }

        protected String getError() {
            return this.model != null && this.model.error != null ? this.model.error : "";
        }
    }

    private class TextInputLayoutValidator extends ViewValidator implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {
        EditText editText;
        TextInputLayout inputLayout;
        Pattern pattern;

        /**
         * The regex is compiled once here; when a range is set, the layout also shows a character
         * counter capped at the model's maxLength.
         */
        private TextInputLayoutValidator(final TextInputLayout inputLayout, final ValidationModel model) {
            Pattern pattern = null;
            if (model != null) {
                this.model = model;
                if (this.model.regex != null) pattern = Pattern.compile(this.model.regex);
                this.pattern = pattern;
                this.inputLayout = inputLayout;
                this.editText = inputLayout.getEditText();
                if (this.model.hasRange()) {
                    this.inputLayout.setCounterEnabled(true);
                    this.inputLayout.setCounterMaxLength(this.model.maxLength);
                }
            } else {
                this.model = new ValidationModel();
            }
        }

        /**
         * The text goes through the model's transform first, and find accepts a match anywhere, so
         * only patterns with ^ and $ force the whole text to fit; for example ".+" matches "a". A
         * missing regex always passes.
         */
        private boolean regexMatches() {
            String text = editText.getText().toString();
            if (model.textTransformFunction != null) {
                text = model.textTransformFunction.apply(text);
            }
            return this.pattern == null || this.pattern.matcher(text).find();
        }

        protected boolean validate() {
            return this.validate(null);
        }

        protected boolean validate(FormModel key) {
            boolean valid = false;
            final String value = editText.getText().toString();
            boolean isEmpty = TextUtils.isEmpty(value);
            // Checks run in a fixed order: required-but-empty first, then length range, then regex
            // and confirmation, so a model with a range never reaches the regex. For example, a
            // required field left empty shows errorRequired and returns false, while an optional
            // empty one with a range is tested with isInRange(0).
            if (this.model.isRequired && isEmpty) {
                this.setError(this.inputLayout, this.model, errorRequired);
            } else if (this.model.hasRange()) {
                if (this.model.isInRange(value.length())) {
                    this.setError(this.inputLayout, this.model, null);
                    valid = true;
                } else {
                    this.setError(this.inputLayout, this.model, "Il valore non è compreso nel range");
                }
            } else {
                if (regexMatches()) {
                    this.setError(this.inputLayout, this.model, null);
                    // confirmationOf names the key of the field this one must repeat, and both
                    // must hold exactly the same text.
                    if (this.model.confirmationOf != null) {
                        boolean isEqual = getResult(this.model.confirmationOf, this.model.index);
                        if (isEqual) {
                            this.setError(this.inputLayout, this.model, null);
                            valid = true;
                        } else {
                            this.setError(this.inputLayout, this.model, ERROR_DEFAULT_MATCH);
                        }
                    } else {
                        this.setError(this.inputLayout, this.model, null);
                        valid = true;
                    }
                } else {
                    this.setError(this.inputLayout, this.model, "Il valore inserito non è corretto");
                }
            }
            return valid;
        }

        /**
         * Writes the shown message into the model's error field, replacing the one given at
         * registration, and null clears both; the layout is then redrawn so the change shows at
         * once.
         */
        private void setError(@NonNull TextInputLayout inputLayout, ValidationModel validation, String error) {
            validation.error = error;
            inputLayout.setError(validation.error);
            inputLayout.refreshDrawableState();
            inputLayout.invalidate();
        }

        /**
         * True unless this field is the last entry in views.
         */
        private boolean hasNext() {
            return this.model.index + 1 <= InputValidator.this.views.size() - 1;
        }

        private View getNextInput() {
            // Clamped, so on the last field NEXT returns the field itself.
            int idx = Math.min(this.model.index + 1, InputValidator.this.views.size() - 1);
            return InputValidator.this.views.get(idx);
        }

        @Override
        public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
            // Returning true marks every action as handled, so the keyboard's own handling of GO
            // or NEXT does not run; a GO with no actionGo does nothing.
            if (actionId == EditorInfo.IME_ACTION_GO && this.model.actionGo != null) {
                this.model.actionGo.run();
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Focus moves first, then performClick, then actionNext runs.
                final View nextInput = getNextInput();
                if (nextInput != null) {
                    nextInput.requestFocus();
                    nextInput.performClick();
                }
                if (this.model.actionNext != null) {
                    this.model.actionNext.run();
                }
            }
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when the field loses focus, and only if the view's tag is a
            // FormModel, whose isValid receives the result.
            if (hasFocus) return;
            final Object tag = v.getTag();
            if (tag instanceof FormModel) {
                ((FormModel) tag).isValid = this.validate();
            }
            // Leaving the last registered field closes the soft keyboard.
            if (!hasNext()) {
                hideKeyboard(v);
            }
        }

        public void hideKeyboard(View view) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Checks a check box against the required flag only; no regex is applied.
     */
    private class CheckBoxValidator extends ViewValidator {
        CheckBox checkBox;

        private CheckBoxValidator(final CheckBox view, final ValidationModel model) {
            this.model = model == null ? new ValidationModel() : model;
            this.checkBox = view;
        }

        protected boolean validate() {
            return this.validate(null);
        }

        protected boolean validate(FormModel key) {
            boolean valid = true;
            // An optional box is always valid; a required one is valid only when checked.
            if (this.isRequired() && !this.checkBox.isChecked()) {
                valid = false;
            }
            String error = valid ? null : this.getError();
            if (key != null) {
                // Only a failure's message is kept, so a later failure still shows it.
                if (!valid) key.validation.error = error;
                key.isValid = valid;
            }
            // A null error clears any message shown earlier.
            checkBox.setError(error);
            return valid;
        }
    }


}
