// Stand-in for com.github.tibolte.agendacalendarview.models.DayItem (AgendaCalendarView, not
// served): a day heading of the agenda.
package com.github.tibolte.agendacalendarview.models;

import java.util.Date;

public class DayItem {

    private final Date date;

    public DayItem(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
