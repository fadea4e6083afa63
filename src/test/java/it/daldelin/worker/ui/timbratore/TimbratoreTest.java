/*
 * Robolectric tests of the clock-in screen. Each test logs in with stored credentials, opens the
 * contracts page from the drawer, taps a contract's row and presses apply on its detail. When
 * scarto is set, it is saved as the clock offset before apply. posizione feeds a last known GPS
 * fix through the shadow LocationManager, and timbra presses Entrata or Uscita and answers the
 * confirmation. The tests check the dialog, the result screen's texts, the shown clock and the
 * clockings in server.store.
 */
package it.daldelin.worker.ui.timbratore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.RapportiLavoroRoutes;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.ActionResultActivity;
import it.daldelin.worker.ui.util.DataManager;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimbratoreTest extends AppTest {

    /**
     * The clock-in screen opened by the latest apriTimbratore, read by timbra and the assertions.
     */
    private Activity timbratore;
    /**
     * The phone's clock against the server's, in place of the one the login measured.
     */
    private Integer scarto;

    /**
     * From the start to the clock-in screen of the contract in that row.
     */
    private void apriTimbratore(String rapporto) throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_rapporti_lavoro, 0);
        attendi();
        tocca(((StickyListHeadersListView) home.findViewById(R.id.list)).getWrappedList(), rapporto);
        Activity dettaglio = segui(home);
        if (scarto != null)
            DataManager.get(app()).saveSettingMillisecondsOffset(scarto);
        tocca(dettaglio.findViewById(R.id.apply));
        timbratore = segui(dettaglio);
    }

    private static void posizione(double lat, double lon) {
        // Both location permissions are granted first. Without them, the clocking is stored with
        // no coordinates, as in the test that never grants them.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Presses Entrata or Uscita, answers the confirmation and gives the result screen's texts
     * (none when cancelled).
     */
    private List<String> timbra(int pulsante, int risposta) throws Exception {
        tocca(timbratore.findViewById(pulsante));
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(risposta));
        // Only a positive answer starts the result screen, so after a cancel there is nothing to
        // follow.
        if (risposta != DialogInterface.BUTTON_POSITIVE)
            return null;
        ActionResultActivity esito = segui(timbratore);
        return testi(esito);
    }

    private List<RapportiLavoroRoutes.Timbratura> timbrature() {
        return server.store.lista("timbrature", RapportiLavoroRoutes.Timbratura.class);
    }

    @Test
    public void entrataEUscitaConLaPosizione() throws Exception {
        // The position must be set before the screen opens.
        posizione(45.58412, 9.27401);
        apriTimbratore("Operatore di linea");
        assertTrue(testi(timbratore).containsAll(Arrays.asList("Timbratore", "Tecnoplast Monza S.r.l.", "Entrata", "Uscita")));

        tocca(timbratore.findViewById(R.id.button_timbratore_entrata));
        assertEquals(Arrays.asList("Conferma", "Confermi la timbratura di entrata?", "Annulla", "Si"), dialogo());
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Timbratore", "Timbro acquisito"), testi(segui(timbratore)));

        assertEquals(Arrays.asList("Timbratore", "Timbro acquisito"), timbra(R.id.button_timbratore_uscita, DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, timbrature().size());
        RapportiLavoroRoutes.Timbratura entrata = timbrature().get(0);
        assertEquals(1001, entrata.IdAgente);
        assertEquals(450, entrata.IdAzienda);
        assertEquals(504, entrata.IdContrattoDipendente);
        // Entry is stored as Tipo 1 and exit as 2.
        assertEquals(1, entrata.Tipo);
        // Coordinates are stored as "lat;lon" with six decimals each, e.g. 45.58412 gives
        // 45.584120.
        assertEquals("45.584120;9.274010", entrata.Coordinate);
        assertEquals(2, timbrature().get(1).Tipo);
    }

    @Test
    public void orologioCorrettoDallOrarioDelServer() throws Exception {
        // The phone's clock runs 90 minutes ahead of the server's.
        scarto = -90 * 60 * 1000;
        // The shown time is taken between two readings of server time, so a minute that rolls over
        // during the read still matches one of them. With an offset of -5,400,000 ms, a phone at
        // 10:30 must show 09:00.
        long prima = System.currentTimeMillis() + scarto;
        apriTimbratore("Operatore di linea");
        String orologio = ((TextView) timbratore.findViewById(R.id.text_timbratore_clock)).getText().toString();
        long dopo = System.currentTimeMillis() + scarto;
        assertTrue(orologio, Arrays.asList(DateUtils.toShortTimeString(new Date(prima), true),
                DateUtils.toShortTimeString(new Date(dopo), true)).contains(orologio));
    }

    @Test
    public void iSecondiSeguonoLOrarioDelServer() throws Exception {
        // The phone's clock runs 95 seconds ahead of the server's.
        scarto = -95 * 1000;
        apriTimbratore("Operatore di linea");
        // The sleep is real time so that the seconds display ticks at least once, and attendi runs
        // the update.
        Thread.sleep(1500);
        attendi();
        Calendar ora = Calendar.getInstance();
        ora.add(Calendar.MILLISECOND, scarto);
        int secondi = Integer.parseInt(((TextView) timbratore.findViewById(R.id.text_timbratore_clock_seconds)).getText().toString());
        // floorMod allows a wrap across the minute: shown 59 with 1 expected gives floorMod(-58,
        // 60) = 2, which passes. The check allows up to two seconds of lag.
        assertTrue(secondi + " invece di " + ora.get(Calendar.SECOND), Math.floorMod(ora.get(Calendar.SECOND) - secondi, 60) <= 2);
    }

    @Test
    public void annullaNonTimbraELeTimbratureFuoriSequenzaSonoRifiutate() throws Exception {
        apriTimbratore("Operatore di linea");

        // A cancel returns no texts and stores nothing.
        assertNull(timbra(R.id.button_timbratore_entrata, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(timbrature().isEmpty());
        // An exit with no entry before it is refused.
        assertEquals(Arrays.asList("Timbratore", "Timbra prima l'entrata"), timbra(R.id.button_timbratore_uscita, DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Timbratore", "Timbro acquisito"), timbra(R.id.button_timbratore_entrata, DialogInterface.BUTTON_POSITIVE));
        // A second entry is refused, so the store keeps only the first.
        assertEquals(Arrays.asList("Timbratore", "Hai già timbrato l'entrata: timbra l'uscita"), timbra(R.id.button_timbratore_entrata, DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, timbrature().size());
        // The location permission was asked and never given: the clocking goes without coordinates.
        assertNull(timbrature().get(0).Coordinate);
    }

    @Test
    public void rapportoConclusoNonSiTimbra() throws Exception {
        // This contract's row leads to a screen that refuses every clocking for the company.
        apriTimbratore("Magazziniere");

        assertEquals(Arrays.asList("Timbratore", "Nessun rapporto di lavoro in corso con questa azienda"),
                timbra(R.id.button_timbratore_entrata, DialogInterface.BUTTON_POSITIVE));
        assertTrue(timbrature().isEmpty());
    }
}
