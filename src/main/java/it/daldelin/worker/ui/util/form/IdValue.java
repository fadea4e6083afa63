/*
 * Pairs a numeric id with a display label and the entity it came from; it compares equal to
 * another IdValue or to an Integer with the same id.
 */
package it.daldelin.worker.ui.util.form;

public class IdValue {
    public int Id;
    public String Value;
    public Object Source;

    public IdValue() {
    }

    public IdValue(int id, String value, Object source) {
        this.Id = id;
        this.Value = value;
        this.Source = source;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric id string.
     */
    public IdValue(String idString, String value, Object source) {
        this(Integer.valueOf(idString), value, source);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o instanceof Integer) {
            result = ((Integer) o) == Id;
        } else if (o instanceof IdValue) {
            result = ((IdValue) o).Id == Id;
        } else {
            result = false;
        }
        return result;
    }
}
