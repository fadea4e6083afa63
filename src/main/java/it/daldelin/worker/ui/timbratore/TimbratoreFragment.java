/*
 * Clock-in and clock-out screen for one company. It reads the company id, name and totem id from
 * the arguments, shows a clock corrected by a stored server offset and tracks the device location.
 * After a confirmation dialog it sends an entry or exit stamp request with the coordinates and
 * opens ActionResultActivity with the outcome. onCreate loads the arguments and the offset and
 * starts location monitoring; onResume starts a once-per-second timer and registers the chosen
 * provider again; onPause cancels the timer and removes location updates. The latest fix, whether
 * last known or from onLocationChanged, is kept in mLocation until a request is built.
 */
package it.daldelin.worker.ui.timbratore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.ActionResultActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.timbratore.BaseTimbratoreViewModel;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimbratoreFragment
        extends BaseFragment
        implements LocationListener
{
    public static final String ARG_ID_AZIENDA = "id_azienda";
    public static final String ARG_AZIENDA = "azienda";
    public static final String ARG_ID_TOTEM = "id_totem";

    private static final String TAG = "TIMBRATORE";

    /**
     * Updates arrive at most every 1000 ms with no minimum distance, so each new fix refreshes
     * mLocation.
     */
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 0;

    /**
     * Request code and permission set passed to executeUnderPermissions; useProvider checks the
     * same set before registering.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 24;
    private static final String[] PERMISSION_LOCATION = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Values sent as Tipo in the stamp request: 1 for entry and 2 for exit.
     */
    private static final int TIPO_TIMBRO_ENTRATA = 1;
    private static final int TIPO_TIMBRO_USCITA = 2;

    private BaseTimbratoreViewModel mViewModel;
    private TextView textClock;
    private TextView textClockSeconds;
    private Timer timer;
    private int idAzienda = 0;
    private int idTotem = 0;
    private String azienda;
    private boolean isTimerRunning = false;
    private int seconds = 0;
    /**
     * Milliseconds added to the phone time by getServerCalendar; it stays 0 when the company id is
     * rejected.
     */
    private int serverMillisecondsOffset = 0;

    private Location mLocation = null;
    private LocationManager locationManager = null;
    /**
     * Provider picked by getLocationAction; onResume registers it again because onPause removes
     * all updates.
     */
    private String mLocationProvider = null;
    private String bestProvider1;
    private String bestProvider = null;
    private List<String> enabledLocationProviders = null;

    private final Runnable getLocationAction = new Runnable()
    {
        @Override
        public void run()
        {
            // Use the last known GPS position, falling back to the network provider
            try {
                // Nothing is read unless GPS is among the enabled providers, and the network
                // provider is tried only when GPS has no last known location. A fix that is found
                // is stored at once, and its provider is registered for live updates.
                if (enabledLocationProviders != null && !enabledLocationProviders.isEmpty() && enabledLocationProviders.contains(LocationManager.GPS_PROVIDER))
                {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (mLocation != null)
                        useProvider(LocationManager.GPS_PROVIDER);
                    else if (enabledLocationProviders.contains(LocationManager.NETWORK_PROVIDER))
                    {
                        mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (mLocation != null)
                            useProvider(LocationManager.NETWORK_PROVIDER);
                    }
                }
            } catch (SecurityException e) {
                // getLastKnownLocation throws SecurityException when location permission is
                // missing; the error is only printed and mLocation is not assigned.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idAzienda = getArguments().getInt(ARG_ID_AZIENDA);
            idTotem = getArguments().getInt(ARG_ID_TOTEM);
            azienda = getArguments().getString(ARG_AZIENDA);
        }
        // A missing or non-positive company id shows an alert and finishes the activity; location
        // monitoring at the end of onCreate still starts in that case.
        if (idAzienda <= 0)
        {
            getBaseActivity().showAlert(getString(R.string.timbratore_alert_danger));
            getBaseActivity().finish();
        }
        else
        {
            mViewModel = BaseTimbratoreViewModel.newInstance(getContext());

            if (getActivity() != null)
            {
                // Hides the activity's progress bar when its layout has one.
                View v = getActivity().findViewById(R.id.progressBar);
                if (v != null) v.setVisibility(View.GONE);
            }

            // Dobbiamo disassociare la data del cellulare del lavoratore dalla data del server: creiamo un offset in millisecondi
            serverMillisecondsOffset = DataManager.get(getActivity()).getSettingMillisecondsOffset();
        }
        startMonitorLocation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The layout is inflated only while the fragment is attached; otherwise null is returned.
        if (isAdded())
        {
            view = inflater.inflate(R.layout.fragment_timbratore_dettaglio, container, false);
            textClock = (TextView) view.findViewById(R.id.text_timbratore_clock);
            textClockSeconds = (TextView) view.findViewById(R.id.text_timbratore_clock_seconds);
            ((TextView) view.findViewById(R.id.text_timbratore_azienda)).setText(azienda);
            // Both buttons use the same listener class, which differs only in the stamp type.
            view.findViewById(R.id.button_timbratore_entrata).setOnClickListener(new ButtonTimbraClickListener(TIPO_TIMBRO_ENTRATA));
            view.findViewById(R.id.button_timbratore_uscita).setOnClickListener(new ButtonTimbraClickListener(TIPO_TIMBRO_USCITA));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        isTimerRunning = true;
        // The seconds counter starts from the server-corrected time and is then advanced locally
        // once per tick. The ticks start now by the phone's clock, which the timer keeps.
        Calendar today = getServerCalendar();
        textClock.setText(DateUtils.toShortTimeString(today.getTime(), true));
        // The counter starts from the server-corrected second: with server time 10:15:42, the
        // clock shows 10:15 and the counter starts at 42.
        seconds = today.get(Calendar.SECOND);
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer thread, so views are updated through
                // runOnUiThread, and only while the fragment is attached, because getActivity is
                // needed.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textClockSeconds.setText(String.format("%02d", seconds));
                            // Each tick shows the current value and then advances it modulo 60.
                            // The hour and minute text is refreshed on the tick that shows 00,
                            // when the new value is 1. For example, 59 is followed by 00, and that
                            // tick reads the server-corrected time again, so the minute follows
                            // the phone clock plus the offset.
                            int secondsNew = (seconds + 1) % 60;
                            if (secondsNew == 1) {
                                String todayString = DateUtils.toShortTimeString(getServerCalendar().getTime(), true);
                                textClock.setText(todayString);
                            }
                            seconds = secondsNew;
                        }
                    });
                }
            }
        }, 0, 1000);

        // Once a provider has been picked, this restores the live updates that onPause removed.
        if (mLocationProvider != null)
            useProvider(mLocationProvider);
    }

    @Override
    public void onPause() {
        super.onPause();
        try
        {
            if (timer != null) timer.cancel();
            timer = null;
            // locationManager is set by startMonitorLocation in onCreate; removeUpdates stops all
            // updates to this listener.
            locationManager.removeUpdates(this);
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        finally {
            isTimerRunning = false;
        }
    }

    /**
     * Restituisce la data corrente corretta con l'offset del server
     */
    private Calendar getServerCalendar()
    {
        // Phone time shifted by the offset: with an offset of 90000 ms, a phone time of 10:00:00
        // becomes 10:01:30.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.MILLISECOND, serverMillisecondsOffset);
        return today;
    }

    private void startMonitorLocation()
    {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        bestProvider = bestProvider1;
        // getProviders(true) lists only the providers enabled at this moment, and the list is not
        // refreshed later; onProviderEnabled only logs.
        enabledLocationProviders = locationManager.getProviders(true);

        // The location lookup runs through executeUnderPermissions with request code 24 and both
        // location permissions.
        executeUnderPermissions(REQUEST_PERMISSION_LOCATION, getLocationAction, PERMISSION_LOCATION);
    }

    private void useProvider(String provider)
    {
        // The provider is remembered even when registration is skipped, so onResume tries again.
        mLocationProvider = provider;
        if (locationManager != null && hasPermissions(PERMISSION_LOCATION))
        {
            try
            {
                locationManager.requestLocationUpdates(mLocationProvider, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Each update replaces the stored fix that is used for the stamp coordinates.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        String message = String.format("Changed: %s, status=%d", provider, status);
        Log.d(TAG, message);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.d(TAG, "Enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.d(TAG, "Disabled: " + provider);
    }


    class ButtonTimbraClickListener implements View.OnClickListener
    {
        private final int tipoTimbro;

        ButtonTimbraClickListener(int tipoTimbro)
        {
            this.tipoTimbro = tipoTimbro;
        }

        @Override
        public void onClick(View v)
        {
            // The stamp is sent only after the user confirms; "Annulla" just closes the dialog.
            AlertDialog alert = new AlertDialog.Builder(getContext())
                    .setTitle("Conferma")
                    .setMessage(getConfirmationMessage())
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TWRichiestaTimbraCartellinoModel chiamata = new TWRichiestaTimbraCartellinoModel();
                            chiamata.IdAzienda = idAzienda;
                            chiamata.Tipo = tipoTimbro;
                            chiamata.IdTotem = idTotem;
                            // Without any fix, Coordinate is left unset. Locale.ENGLISH forces a
                            // dot as the decimal separator, giving latitude and longitude with six
                            // decimals joined by ";", e.g. 45.500000;11.250000.
                            if (mLocation != null)
                                chiamata.Coordinate = String.format(Locale.ENGLISH, "%.6f;%.6f", mLocation.getLatitude(), mLocation.getLongitude());

                            mViewModel.saveData(chiamata, new ViewModelCallbacks<TWRispostaBaseModel>() {
                                @Override
                                public void onResponse(TWRispostaBaseModel response) {
                                    Intent intent;
                                    // Success shows a fixed confirmation text and failure shows
                                    // the server's descrizione; in both cases the result screen
                                    // opens with the success flag.
                                    boolean success = response.isOk();
                                    String message;
                                    if (success) {
                                        message = getString(R.string.timbratore_timbro_acquisito);
                                    }
                                    else
                                        message = response.descrizione;
                                    intent = ActionResultActivity.newIntent(getContext(), getString(R.string.timbratore_titolo), message, success);
                                    getNavigationManager().navigate(getContext(), intent);
                                }
                            });
                        }
                    })
                    .setNegativeButton("Annulla", null)
                    .create();
            alert.show();
        }

        private String getConfirmationMessage()
        {
            // Confirmation text chosen by stamp type; any type other than entry gets the exit
            // text.
            return getString(tipoTimbro == TIPO_TIMBRO_ENTRATA ? R.string.timbratore_conferma_entrata : R.string.timbratore_conferma_uscita);
        }
    }
}
