/*
 * Describes one input field of a dynamic form: its kind, label, validation limits, current value,
 * selection data source and optional submit action or link. Static factories such as text,
 * checkbox, date, radiobutton and autocomplete build common field kinds through the
 * tipo/etichetta/obbligatorio constructor. FormModelBuilder fills the same public fields one by
 * one instead. Nested options carry the data source for autocomplete-style fields, and the class
 * and its options are Serializable so a form definition can be passed along as a whole.
 */
package it.daldelin.worker.viewmodels.registrazione;

import android.content.Intent;

import com.google.common.base.Function;

import it.daldelin.worker.ui.util.ValidationModel;
import it.daldelin.worker.ui.util.form.IdValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FormModel implements Serializable {
    public String Name;
    public String Label;
    public FormTypeHelper InputType;
    public String Regex;
    public int minLength = 0;
    public String Helper;
    /**
     * Defaults to -1. FormModelBuilder.setValidation copies it, along with minLength, into the
     * ValidationModel.
     */
    public int maxLength = -1;
    public boolean required;
    /**
     * Child fields, used by radiobutton for its choices and filled by FormModelBuilder.addItem or
     * setItems.
     */
    public List<FormModel> Items;
    public String Placeholder = "";
    /**
     * Tri-state Boolean that starts null, distinct from both true and false.
     */
    public Boolean isValid = null;
    public boolean editable = true;
    public boolean isFocusRequested;
    public Object value;
    public int maxLines = 1;
    public int keyboardType = 0;
    /**
     * Action attached to the field; canSubmit reports whether one is present.
     */
    public Function<Void, Void> submitAction;
    public SelectionOptions SelectionOptions;

    public String Link;
    public boolean isLocked;
    public Intent LinkIntent;
    public Date StarDate;
    public ValidationModel validation;
    public String confirmationOf;

    public FormModel() {
    }

    /**
     * Marks a required field by appending two spaces and an asterisk to the stored label. For
     * example, "Nome" becomes "Nome  *".
     */
    public FormModel(FormTypeHelper tipo, String etichetta, boolean obbligatorio) {
        Label = etichetta;
        InputType = tipo;
        if (obbligatorio) {
            Label += "  *";
        }
        required = obbligatorio;
    }

    public boolean canSubmit() {
        return this.submitAction != null;
    }

    public static FormModel autocomplete(String etichetta, boolean obbligatorio, SelectionOptions selectionOptions) {

        FormModel formModel = new FormModel(FormTypeHelper.Autocomplete, etichetta, obbligatorio);
        formModel.SelectionOptions = selectionOptions;

        return formModel;
    }
    /**
     * Wraps the data source type in a fresh SelectionOptions whose other settings keep their
     * defaults (no URL, no list, single selection, no search), then delegates to the overload
     * above.
     */
    public static FormModel autocomplete(String etichetta, boolean obbligatorio, DataSourceType dataSourceType) {

        SelectionOptions options = new SelectionOptions();
        options.DataSourceType = dataSourceType;

        return autocomplete(etichetta, obbligatorio, options);
    }

    /**
     * Only the value 1 is copied into keyboardType. Any other value, including 0, 2 or a negative
     * number, leaves keyboardType at its default of 0.
     */
    public static FormModel text(String etichetta, boolean obbligatorio, int InputType) {

        FormModel formModel = new FormModel(FormTypeHelper.Text, etichetta, obbligatorio);

        if (InputType > 0) {
            switch (InputType) {
                case 1:
                    formModel.keyboardType = InputType;
                    break;
                default:
                    break;
            }
        }


        return formModel;
    }

    /**
     * The checkbox's tag text is carried in the Placeholder field.
     */
    public static FormModel checkbox(String etichetta, boolean obbligatorio, String tagText) {

        FormModel fm = new FormModel(FormTypeHelper.Checkbox, etichetta, obbligatorio);
        fm.Placeholder = tagText;

        return fm;
    }

    public static FormModel date(String etichetta, boolean obbligatorio, String placeHolder) {

        FormModel formModel = new FormModel(FormTypeHelper.Date, etichetta, obbligatorio);
        formModel.Placeholder = placeHolder;

        return formModel;
    }

    public static FormModel radiobutton(String etichetta, boolean obbligatorio, ArrayList<FormModel> formmodel) {

        FormModel formModel = new FormModel(FormTypeHelper.Radio, etichetta, obbligatorio);
        formModel.Items = formmodel;

        return formModel;
    }

    /**
     * Returns "" for a null label. When the field is required, " *" is appended to whatever Label
     * holds, so a Label of "Email" yields "Email *".
     */
    public String getLabel() {
        if (Label == null) return "";

        if (required) {
            return String.format("%s *", Label);
        }

        return Label;
    }

    public enum FormTypeHelper {
        Text,
        TextLong,
        Checkbox,
        Radio,
        Date,
        Select,
        Autocomplete,
        Password,
        Label
    }

    public enum DataSourceType {
        Online,
        Offline,
        ComuniNascita,
        Comuni,
        ComuniNoCap,
        ComuniNoCapDistinct,
        Province,
        Regioni,
        Nazioni
    }

    /**
     * Where an autocomplete or selection field gets its entries: a remote URL, an in-memory
     * IdValue list, or one of the DataSourceType sources.
     */
    public static class SelectionOptions implements Serializable {
        public String DataSourceUrl;
        public List<IdValue> DataSourceList;
        public DataSourceType DataSourceType;
        public boolean IsMultipleSelection;
        public boolean UseSearch;
    }

}
