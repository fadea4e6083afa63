// Stand-in for com.github.tibolte.agendacalendarview.AgendaCalendarView (Tibolte's
// AgendaCalendarView, not served by any registry these machines reach): a list of the events it
// is given that fall between the minimum and maximum date, in date order under a heading for each
// day. A tap on a day or an event, and a scroll to another day, are reported to the controller.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The library's view pairs a week calendar with an agenda list. This stub is a plain ListView with
 * no calendar. It lists only the events whose start falls between minDate and maxDate, in start
 * order, with a bold heading each time the formatted day changes. It reports row taps to the
 * controller, and on scroll the date of the topmost row.
 */
public class AgendaCalendarView extends ListView {

    private final List<Object> rows = new ArrayList<>();
    private int firstVisibleRow = -1;

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale, final CalendarPickerController controller) {
        List<CalendarEvent> events = new ArrayList<>();
        for (CalendarEvent event : eventList) {
            if (!event.getStartTime().before(minDate) && !event.getStartTime().after(maxDate))
                events.add(event);
        }
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                return a.getStartTime().compareTo(b.getStartTime());
            }
        });

        rows.clear();
        final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
        String lastDay = null;
        for (CalendarEvent event : events) {
            String day = dayFormat.format(event.getStartTime().getTime());
            if (!day.equals(lastDay))
                rows.add(new DayItem(event.getStartTime().getTime()));
            rows.add(event);
            lastDay = day;
        }

        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are not recycled: a day heading and an event look different.
                View row = super.getView(position, null, parent);
                TextView text1 = (TextView) row.findViewById(android.R.id.text1);
                TextView text2 = (TextView) row.findViewById(android.R.id.text2);
                Object item = getItem(position);
                if (item instanceof DayItem) {
                    text1.setText(dayFormat.format(((DayItem) item).getDate()));
                    text1.setTypeface(null, Typeface.BOLD);
                    text2.setVisibility(GONE);
                } else {
                    CalendarEvent event = (CalendarEvent) item;
                    text1.setText(event.getTitle());
                    text1.setTextColor(event.getColor());
                    text2.setText(event.getDescription());
                }
                return row;
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = rows.get(position);
                if (item instanceof DayItem)
                    controller.onDaySelected((DayItem) item);
                else
                    controller.onEventSelected((CalendarEvent) item);
            }
        });

        firstVisibleRow = -1;
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0 || firstVisibleItem == firstVisibleRow) return;
                firstVisibleRow = firstVisibleItem;
                Object item = rows.get(firstVisibleItem);
                Calendar date = Calendar.getInstance();
                date.setTime(item instanceof DayItem ? ((DayItem) item).getDate() : ((CalendarEvent) item).getStartTime().getTime());
                controller.onScrollToDate(date);
            }
        });
    }
}
