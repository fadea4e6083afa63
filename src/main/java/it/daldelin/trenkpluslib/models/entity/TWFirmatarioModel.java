/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWFirmatarioModel implements Serializable {
}
