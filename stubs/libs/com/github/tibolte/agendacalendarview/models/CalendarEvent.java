// Stand-in for com.github.tibolte.agendacalendarview.models.CalendarEvent (AgendaCalendarView,
// not served): an event as AgendaCalendarView lists it.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public interface CalendarEvent {

    String getTitle();

    String getDescription();

    int getColor();

    Calendar getStartTime();
}
