/*
 * Fluent builder that fills one FormModel field by field through chained setters, each returning
 * the builder itself. create() hands back that same instance instead of a copy, so further setter
 * calls still change the returned field. Call order matters. setValidation snapshots required,
 * Regex, minLength, maxLength and confirmationOf when it runs. setTextTransformFunction needs a
 * validation model to exist, and setListOffline needs SelectionOptions to be set first.
 */
package it.daldelin.worker.viewmodels.registrazione;

import android.content.Intent;

import com.google.common.base.Function;

import it.daldelin.worker.ui.util.ValidationModel;
import it.daldelin.worker.ui.util.form.IdValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is a builder class specifically for {@link FormModel Form}
 */
public class FormModelBuilder {
    /**
     * Created up front and shared by every setter call and by create().
     */
    private FormModel model = new FormModel();

    public FormModelBuilder setSubmitAction(Function<Void, Void> subAction) {
        model.submitAction = subAction;
        return this;
    }

    public FormModelBuilder setName(String name) {
        model.Name = name;
        return this;
    }

    public FormModelBuilder setLabel(String Label) {
        model.Label = Label;
        return this;
    }

    /**
     * Creates the item list on first use. If setItems supplied a list earlier, the item is
     * appended to that caller's list.
     */
    public FormModelBuilder addItem(FormModel Item) {
        if (model.Items == null) {
            model.Items = new ArrayList<>();
        }
        model.Items.add(Item);
        return this;
    }

    public FormModelBuilder setHelper(String Helper) {
        model.Helper = Helper;
        return this;
    }

    public FormModelBuilder setInputType(FormModel.FormTypeHelper type) {
        model.InputType = type;
        return this;
    }

    public FormModelBuilder setRegex(String RegEx) {
        model.Regex = RegEx;
        return this;
    }

    public FormModelBuilder setPlaceholder(String placeHolder) {
        model.Placeholder = placeHolder;
        return this;
    }

    public FormModelBuilder setValue(Object v) {
        model.value = v;
        return this;
    }

    public FormModelBuilder setEditable(boolean isEditable) {
        model.editable = isEditable;
        return this;
    }

    /**
     * Set the {@link FormModel Form} as mandatory: set 'required' value to true
     */
    public FormModelBuilder required() {
        model.required = true;
        return this;
    }

    public FormModelBuilder setRequired(boolean isRequired) {
        model.required = isRequired;
        return this;
    }

    public FormModelBuilder setItems(List<FormModel> items) {
        model.Items = items;
        return this;
    }

    public FormModelBuilder setMaxLength(int MaxLength) {
        model.maxLength = MaxLength;
        return this;
    }

    public FormModelBuilder setMaxLines(int MaxLines) {
        model.maxLines = MaxLines;
        return this;
    }

    public FormModelBuilder setMinLength(int MinLength) {
        model.minLength = MinLength;
        return this;
    }

    public FormModelBuilder setKeyboardType(int KeyboardType) {
        model.keyboardType = KeyboardType;
        return this;
    }

    public FormModelBuilder setSelectionOptions(FormModel.SelectionOptions selectionOptions) {
        model.SelectionOptions = selectionOptions;
        return this;
    }

    public FormModelBuilder setFocusRequired(boolean focusRequired) {
        model.isFocusRequested = focusRequired;
        return this;
    }

    public FormModelBuilder requireFocus() {
        model.isFocusRequested = true;
        return this;
    }

    /**
     * Writes into the existing SelectionOptions, so setDataSourceType or setSelectionOptions must
     * come first. Otherwise SelectionOptions is null and this throws a NullPointerException.
     */
    public FormModelBuilder setListOffline(List<IdValue> list) {
        model.SelectionOptions.DataSourceList = list;
        return this;
    }

    /**
     * Replaces any SelectionOptions set earlier with a new one holding only this type, which
     * discards a previously set list, URL or search flag.
     */
    public FormModelBuilder setDataSourceType(FormModel.DataSourceType type) {
        FormModel.SelectionOptions selectionOptions = new FormModel.SelectionOptions();
        selectionOptions.DataSourceType = type;
        model.SelectionOptions = selectionOptions;
        return this;
    }

    /**
     * Returns the builder's own instance rather than a copy.
     */
    public FormModel create() {
        return model;
    }

    /**
     * Copies the current constraint values instead of linking to them. Calling setRequired,
     * setRegex, setMinLength, setMaxLength or setConfirmationOf after this does not change the
     * validation model.
     */
    public FormModelBuilder setValidation(String errorMsg) {
        ValidationModel validation = new ValidationModel();
        validation.isRequired = model.required;
        validation.regex = model.Regex;
        validation.minLength = model.minLength;
        validation.maxLength = model.maxLength;
        validation.confirmationOf = model.confirmationOf;
        validation.error = errorMsg;
        model.validation = validation;
        return this;
    }

    /**
     * Has no effect unless setValidation ran earlier, because the function is stored on the
     * validation model.
     */
    public FormModelBuilder setTextTransformFunction(Function<String, String> function) {
        if (model.validation != null) {
            model.validation.textTransformFunction = function;
        }
        return this;
    }

    public FormModelBuilder setLink(String linkText, Intent linkIntent) {
        model.Link = linkText;
        model.LinkIntent = linkIntent;
        return this;
    }

    public FormModelBuilder setConfirmationOf(String key) {
        model.confirmationOf = key;
        return this;
    }

    /**
     * Counts back from the current moment, subtracting years, then months, then days. For example,
     * (18, 0, 0) called on 10 March gives the same time on 10 March eighteen years earlier.
     */
    public FormModelBuilder setStartDate(int years, int months, int days) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.MONTH, -months);
        calendar.add(Calendar.DATE, -days);

        model.StarDate = calendar.getTime();

        return this;
    }
}
