/*
 * Carries one validation message in its Descrizione field.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWValidationResultModel implements Serializable {
    public String Descrizione;
}
