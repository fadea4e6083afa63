/*
 * Loads agenda events from the server and shows them in an AgendaCalendarView. onCreateView finds
 * the calendar and progress views and starts the request. startLoadData then asks the view model
 * for the events between six months ago and one year ahead, while the activity's loading indicator
 * is up. The shared callback turns each returned event into an all-day calendar event through
 * loadEventi. setupAgenda then initialises the calendar with that list, so the list must be filled
 * before init runs.
 */
package it.daldelin.worker.ui.agenda;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;

import it.daldelin.trenkpluslib.models.entity.TWAgendaEventiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAgendaEventiModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.agenda.BaseAgendaViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaFragment extends BaseFragment implements CalendarPickerController {

    private BaseAgendaViewModel viewModel;
    private ProgressBar         progress;
    /**
     * The list is rebuilt on each successful response and stays null until then. setupAgenda reads
     * it only after loadEventi has filled it.
     */
    private List<CalendarEvent>         calendarEventList;

    private AgendaCalendarView mAgendaCalendarView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_agenda, container, false);
        mAgendaCalendarView = (AgendaCalendarView) view.findViewById(R.id.agenda_calendar_view);
        progress            = (ProgressBar )       view.findViewById(R.id.progress);


        startLoadData();
        return view;
    }

    /**
     * The loading indicator is hidden whatever the outcome. On a null or failed response the
     * calendar is never initialised.
     */
    private final ViewModelCallbacks<TWRispostaAgendaEventiModel> callbacks = new ViewModelCallbacks<TWRispostaAgendaEventiModel>() {
        @Override
        public void onResponse(final TWRispostaAgendaEventiModel response) {
            if (response != null && response.isOk()) {
                loadEventi(response.Dati);
                setupAgenda();
            }
            getBaseActivity().hideLoading();
        }
    };

    /**
     * Requests the events of the period the calendar shows (see setupAgenda). The loading
     * indicator stays up until the callback hides it.
     */
    private void startLoadData() {
        this.viewModel = new BaseAgendaViewModel(getContext());
        TWRichiestaAgendaEventiModel agendaEventiModel= new TWRichiestaAgendaEventiModel();

        // 6 months behind, one year ahead of today, as the calendar's minimum and maximum date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        Date start = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        Date end = cal.getTime();

        agendaEventiModel.Al = end;
        agendaEventiModel.Dal= start;


        // The indicator is shown before the request, so the callback's hideLoading always comes
        // after it.
        getBaseActivity().showLoading();
        this.viewModel.fetchEventi(agendaEventiModel,callbacks );
    }


    /**
     * Builds one all-day event per server entry, dated by DataInizio only, with the primary
     * colour, an empty location and no end time. An empty list gives a calendar with no events.
     */
    private void loadEventi(final List<TWAgendaEventiModel> lst){
        calendarEventList = new ArrayList<>();
        for(int i=0; i< lst.size(); i++){
            TWAgendaEventiModel evento = lst.get(i);
            Calendar dataInizio = this.convertToCalendareDate(evento.DataInizio);
            BaseCalendarEvent calendarEvent =  new BaseCalendarEvent(evento.title, evento.Descrizione, "", ContextCompat.getColor(getActivity(), R.color.colorPrimary), dataInizio,null , true);
            calendarEventList.add(calendarEvent);
        }
    }

    /*Converte le data  2016-11-11T00:00:00 escluse le ore*/
    private Calendar convertToCalendareDate(String date ){
        // Only the first ten characters are kept, so "2016-11-11T00:00:00" becomes 11 November
        // 2016 at local midnight. If parsing fails, the calendar returned keeps the current date
        // and time from getInstance.
        String s= date.substring(0, 10);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            cal.setTime(sdf.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }


    /**
     * The bounds are rebuilt at call time with the same offsets rather than reusing
     * startLoadData's dates. Any exception thrown by init is printed and otherwise ignored.
     */
    private void setupAgenda(){

        // minimum and maximum date of our calendar: 6 months behind, one year ahead
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();

        minDate.add(Calendar.MONTH, -6);
        maxDate.add(Calendar.YEAR, 1);

        try{
            mAgendaCalendarView.init( calendarEventList,      minDate, maxDate, Locale.getDefault(), this);

        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Selecting an event or day, or scrolling, triggers nothing here beyond the calendar view's
     * own handling.
     */
    @Override
    public void onEventSelected(CalendarEvent event) {

    }

    @Override
    public void onDaySelected(DayItem dayItem) {

    }

    @Override
    public void onScrollToDate(Calendar calendar) {

    }
}
