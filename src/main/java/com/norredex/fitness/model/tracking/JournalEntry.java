/*
 * Plain serializable record of journal text and the date it belongs to.
 */
package com.norredex.fitness.model.tracking;

import java.io.Serializable;
import java.util.Date;

public class JournalEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;
    public Date date;
}
