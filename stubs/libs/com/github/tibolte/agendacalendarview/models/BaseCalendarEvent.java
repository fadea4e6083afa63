// Stand-in for com.github.tibolte.agendacalendarview.models.BaseCalendarEvent (AgendaCalendarView,
// not served): a plain event. The agenda shows no location, end or all-day mark, so they are not
// kept.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public class BaseCalendarEvent implements CalendarEvent {

    private final String title;
    private final String description;
    private final int color;
    private final Calendar startTime;

    public BaseCalendarEvent(String title, String description, String location, int color, Calendar startTime, Calendar endTime, boolean allDay) {
        this.title = title;
        this.description = description;
        this.color = color;
        this.startTime = startTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Calendar getStartTime() {
        return startTime;
    }
}
