package it.daldelin.trenkpluslib.models.util;

import java.io.Serializable;

/**
 * A row of a grouped list: either a header or an item.
 */
public interface ListGroup extends Serializable {
    boolean isHeader();

    String getHeader();
}
