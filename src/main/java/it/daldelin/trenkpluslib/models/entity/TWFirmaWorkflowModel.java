/*
 * Wraps a single IdFirmaDigitaleWorkFlow value in a Serializable object.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWFirmaWorkflowModel implements Serializable {
    public int IdFirmaDigitaleWorkFlow;
}
