/*
 * Holds the rules and keyboard callbacks for validating one text input.
 */
package it.daldelin.worker.ui.util;

import com.google.common.base.Function;

import java.io.Serializable;

public class ValidationModel implements Serializable {
    public String regex;
    public String error;
    public boolean isRequired;
    public String confirmationOf;
    public Function<String, String> textTransformFunction;
    public int minLength = 0;
    public int maxLength = -1;
    public Runnable actionNext;
    public Runnable actionGo;
    public int inputType;
    public int index = -1;

    public ValidationModel() {
    }

    public ValidationModel(String regex, String error, boolean isRequired) {
        this.regex = regex;
        this.error = error;
        this.isRequired = isRequired;
    }

    /**
     * With the defaults (maxLength -1, minLength 0) there is no range, and isInRange returns false
     * for every size; with min 2 and max 5, size 3 passes and 6 fails.
     */
    public boolean hasRange(){
        return this.maxLength >= this.minLength;
    }

    public boolean isInRange(int size){
        return hasRange() && size >= this.minLength && size <= this.maxLength;
    }
}
