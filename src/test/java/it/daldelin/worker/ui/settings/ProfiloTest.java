/*
 * Robolectric tests of the profile screen opened from the home menu: its header pager, its
 * Impostazioni and Multimedia tabs, photo and audio uploads, the switches and logout. profilo
 * starts the app once per test and reuses the home for later openings. riga finds a tab row by its
 * text, scegli picks a dialog entry, and rispondi returns a camera or gallery result to the
 * request. The recorder tests pause the Choreographer and advance the main looper in steps with
 * tieni, so held buttons and playback last a set time. The tests share state through the
 * server.store lists "media" and "dispositivi", the DataManager settings, LoginManager and the
 * TrenkPlusClient cookies.
 */
package it.daldelin.worker.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import it.daldelin.server.LoginRoutes;
import it.daldelin.server.MediaRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.recorder.RecorderActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The profile opened from the home screen's menu: photo, presentation, settings, uploads, logout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfiloTest extends AppTest {

    /**
     * A 70x90 orange PNG: Mario's photo.
     */
    private static final byte[] FOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEYAAABaCAMAAAAy5NBWAAAAA1BMVEXvbADMjI7sAAAAHUlEQVRYw+3BAQ0AAADCoPdPbQ8HFAAAAAAAwIMBGPYAAV+EH9UAAAAASUVORK5CYII=");
    /**
     * Written as the recorded file, and expected back from the upload once decoded from Base64.
     */
    private static final byte[] VOCE = "messaggio vocale di Mario".getBytes();

    /**
     * Set by the first profilo call. Later calls reuse it and ignore their credentials, so a test
     * can reopen the profile with profilo(null, null) without starting the app again.
     */
    private Activity home;

    private SettingsActivity profilo(String utente, String password) throws Exception {
        if (home == null) {
            utenteSalvato(utente, password);
            home = avviaApp();
        }
        // The profile opens from the home's options menu.
        shadowOf(home).clickMenuItem(R.id.action_profilo);
        return segui(home);
    }

    /**
     * The row of the tab (0 Impostazioni, 1 Multimedia) that shows the text.
     */
    private static View riga(Activity profilo, int tab, String testo) {
        // Relies on the ViewPager children following the tab order, and searches only the rows
        // that have views.
        ListView lista = (ListView) ((ViewPager) profilo.findViewById(R.id.view_pager)).getChildAt(tab).findViewById(android.R.id.list);
        for (int i = 0; i < lista.getChildCount(); i++)
            if (testi(lista.getChildAt(i)).contains(testo))
                return lista.getChildAt(i);
        // The message includes every text in the list, so a failure shows what the tab did
        // contain.
        throw new AssertionError("Nessuna riga con \"" + testo + "\" in " + testi(lista));
    }

    private static void scegli(String voce) {
        // Picks the entry from the list of the latest AlertDialog.
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), voce);
    }

    /**
     * The photo page's image once the image loader has shown it (it loads on its own threads).
     */
    private static BitmapDrawable foto(Activity profilo) throws Exception {
        ImageView foto = (ImageView) profilo.findViewById(R.id.image_item_dashboard_profilo);
        // Up to 100 polls of 50 ms each, about five seconds. If the image is still missing, null
        // comes back.
        for (int i = 0; i < 100 && foto.getDrawable() == null; i++) {
            Thread.sleep(50);
            attendi();
        }
        return (BitmapDrawable) foto.getDrawable();
    }

    private static int pagine(Activity profilo) {
        // Counts the header pages: 2 when a presentation exists, 1 without, as the tests check.
        return ((ViewPager) profilo.findViewById(R.id.view_pager_profilo)).getAdapter().getCount();
    }

    private List<MediaRoutes.Media> media() {
        return server.store.lista("media", MediaRoutes.Media.class);
    }

    private static File file(String nome, byte[] contenuto) throws Exception {
        // Written into the app's cache directory, so the gallery result can point at it with a
        // file URI.
        File file = new File(app().getCacheDir(), nome);
        Files.write(file.toPath(), contenuto);
        return file;
    }

    private static void permessi() {
        // Several tests grant these before opening the camera, gallery or recorder;
        // senzaPermessiIlMicrofonoNonRegistra does not, on purpose.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE);
    }

    /**
     * Hands the app the result of the camera or the gallery it opened last.
     */
    private static void rispondi(Activity profilo, int esito, Intent dati) {
        // Takes the latest request started for a result, removing it from the queue, and delivers
        // the result to it. attendi then lets the app handle it.
        Intent richiesta = shadowOf(profilo).getNextStartedActivityForResult().intent;
        shadowOf(profilo).receiveResult(richiesta, esito, dati);
        attendi();
    }

    @Test
    public void ilProfiloMostraNomeFotoEVideoDiPresentazione() throws Exception {
        SettingsActivity profilo = profilo("giulia.bianchi", "Turno#7");

        // Giulia's stored photo is 70 pixels wide, and the colour of its centre pixel (35, 45)
        // identifies it.
        assertEquals(70, foto(profilo).getBitmap().getWidth());
        assertEquals(0xFF2E7D32, foto(profilo).getBitmap().getPixel(35, 45));
        assertEquals(2, pagine(profilo));
        List<String> schermata = testi(profilo);
        assertTrue(schermata.containsAll(Arrays.asList("Bianchi Giulia", "Notifiche", "Login automatico",
                "Carica la foto del profilo", "Carica il video di presentazione", "Guarda il tuo video")));
        // Without the USE_FINGERPRINT permission the fingerprint row is not shown.
        assertFalse(schermata.contains("Accesso con impronta digitale"));

        tocca(riga(profilo, 1, "Guarda il tuo video"));
        Intent video = shadowOf(profilo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString().endsWith("/Media/GetMedia?file=daldelin/2-1002"));

        // The second page of the header is the video's preview: a tap plays it too.
        ViewPager testata = (ViewPager) profilo.findViewById(R.id.view_pager_profilo);
        // Jumps to the preview page without the scroll animation.
        testata.setCurrentItem(1, false);
        attendi();
        // Pager children are not in page order, so the child whose preview frame is visible is the
        // one tapped.
        for (int i = 0; i < testata.getChildCount(); i++)
            if (testata.getChildAt(i).findViewById(R.id.framepreview).getVisibility() == View.VISIBLE)
                tocca(testata.getChildAt(i).findViewById(R.id.immagine_anteprima));
        // The preview starts the same video URI as the row.
        assertEquals(video.getData(), shadowOf(profilo).getNextStartedActivity().getData());
    }

    @Test
    public void unaFotoDallaGalleriaDiventaLaFotoDelProfilo() throws Exception {
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        permessi();
        tocca(riga(profilo, 1, "Carica la foto del profilo"));
        assertEquals(Arrays.asList("Foto del profilo", "Scatta una foto", "Scegli dalla galleria", "Annulla"), dialogo());
        scegli("Scegli dalla galleria");
        // The gallery returns the PNG written into the cache.
        rispondi(profilo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("mario.png", FOTO))));

        // After a photo upload the app shows this same "saved" message.
        assertTrue(testi(profilo).contains("Il tuo video è stato salvato, a breve sarà disponibile"));
        // Index 2: the upload comes after the two media entries already stored.
        MediaRoutes.Media caricata = media().get(2);
        assertEquals(1001, caricata.IdAgente);
        assertEquals(MediaRoutes.FOTO, caricata.IDTipoMultimedia);
        assertEquals("image/png", caricata.MimeType);
        assertArrayEquals(FOTO, Base64.getDecoder().decode(caricata.Contenuto));

        profilo.finish();
        profilo = profilo(null, null);
        // The reopened profile now shows the uploaded photo's colour instead of the old one.
        assertEquals(0xFFEF6C00, foto(profilo).getBitmap().getPixel(35, 45));
    }

    @Test
    public void unMessaggioVocaleRegistratoDiventaLaPresentazione() throws Exception {
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        assertTrue(testi(profilo).contains("Non hai ancora caricato il video di presentazione"));
        permessi();
        tocca(riga(profilo, 1, "Carica il video di presentazione"));
        scegli("Registra un messaggio vocale");
        RecorderActivity registratore = segui(profilo);
        // Animation frames wait for the clock, so holding the button lasts as long as the test says.
        ShadowChoreographer.setPaused(true);
        View microfono = registratore.findViewById(R.id.fab);

        // Holding down starts the recording.
        premi(microfono, MotionEvent.ACTION_DOWN);
        // Robolectric's recorder writes nothing: these bytes are what the microphone took, and
        // the player is told how long they last.
        File registrazione = new File(Environment.getExternalStorageDirectory(), "audio.3gpp");
        Files.write(registrazione.toPath(), VOCE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(registrazione.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Seven steps of 500 ms hold the button for 3.5 s.
        tieni(7, 500);
        // The seconds shown round up: 3.5 s make "4 s".
        assertEquals(Arrays.asList("Registra Audio", "Registrazione in corso…", "4 s"), testi(registratore));
        // On release the player shows 00:00 out of 00:04, the 4000 ms duration registered above.
        premi(microfono, MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("Registra Audio", "Tieni premuto per registrare", "00:00", "00:04", "Invia l'audio"), testi(registratore));

        tocca(registratore.findViewById(R.id.play));
        // Four 500 ms steps play 2 s, so the position reads 00:02.
        tieni(4, 500);
        assertTrue(testi(registratore).contains("00:02"));
        tocca(registratore.findViewById(R.id.buttonSendAudio));
        // The recorder's intent goes back to the profile as its result, and the profile uploads
        // the audio.
        restituisci(profilo, registratore, registratore.getIntent());

        assertTrue(testi(profilo).contains("Il tuo video è stato salvato, a breve sarà disponibile"));
        MediaRoutes.Media caricata = media().get(2);
        assertEquals(MediaRoutes.AUDIO, caricata.IDTipoMultimedia);
        assertArrayEquals(VOCE, Base64.getDecoder().decode(caricata.Contenuto));
        profilo.finish();
        profilo = profilo(null, null);
        // With a presentation uploaded, the header gains the preview page.
        assertEquals(2, pagine(profilo));
        tocca(riga(profilo, 1, "Guarda il tuo video"));
        assertTrue(shadowOf(profilo).getNextStartedActivity().getDataString().endsWith("file=daldelin/3-1001"));
    }

    /**
     * Lets time pass in steps, as the clock of a device does.
     */
    private static void tieni(int passi, int millis) {
        // Each step moves the main looper's clock forward and runs what falls due, so delays and
        // animations advance together.
        for (int i = 0; i < passi; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void premi(View view, int azione) {
        // Down time and event time are the same, at position 0,0, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), azione, 0, 0, 0));
        attendi();
    }

    @Test
    public void tenendoPremutoOltre30SecondiLaRegistrazioneSiFerma() throws Exception {
        permessi();
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        tocca(riga(profilo, 1, "Carica il video di presentazione"));
        scegli("Registra un messaggio vocale");
        RecorderActivity registratore = segui(profilo);
        ShadowChoreographer.setPaused(true);
        premi(registratore.findViewById(R.id.fab), MotionEvent.ACTION_DOWN);
        // Holding for 31 s goes past the 30 s limit; the recording stops at 30 s with a toast.
        tieni(31, 1000);
        assertEquals("Tempo scaduto", ShadowToast.getTextOfLatestToast());
        assertTrue(testi(registratore).contains("30 s"));
    }

    @Test
    public void senzaPermessiIlMicrofonoNonRegistra() throws Exception {
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        tocca(riga(profilo, 1, "Carica il video di presentazione"));
        scegli("Registra un messaggio vocale");
        RecorderActivity registratore = segui(profilo);
        // The recorder's permissions were asked and not given: the button records nothing.
        premi(registratore.findViewById(R.id.fab), MotionEvent.ACTION_DOWN);
        premi(registratore.findViewById(R.id.fab), MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("Registra Audio", "Tieni premuto per registrare"), testi(registratore));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void inOrizzontaleIlProfiloSenzaVideoSiApre() throws Exception {
        // The Multimedia tab has no room for its last row.
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        assertTrue(testi(profilo).contains("Rossi Mario"));
    }

    @Test
    public void riapertoDopoCheIlSistemaHaChiusoLAppMostraLaFoto() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        home = avviaApp();
        shadowOf(home).clickMenuItem(R.id.action_profilo);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Bundle stato = new Bundle();
        // The first instance goes through setup, pause and stop, and saves its state into stato.
        Robolectric.buildActivity(SettingsActivity.class, intent).setup().pause().stop().saveInstanceState(stato);
        attendi();
        // The saved state comes back from the system as bytes.
        Parcel parcel = Parcel.obtain();
        stato.writeToParcel(parcel, 0);
        // Rewinds the parcel so readBundle starts at the beginning.
        parcel.setDataPosition(0);
        // The class loader lets the bundle unmarshal the app's own classes when the new instance
        // restores from it.
        SettingsActivity profilo = Robolectric.buildActivity(SettingsActivity.class, intent).setup(parcel.readBundle(getClass().getClassLoader())).get();
        attendi();
        // The photo's view is visible again after the restore.
        assertEquals(View.VISIBLE, profilo.findViewById(R.id.image_item_dashboard_profilo).getVisibility());
    }

    @Test
    public void fotoDallaFotocameraEFileCheNonSiCaricano() throws Exception {
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        permessi();
        tocca(riga(profilo, 1, "Carica la foto del profilo"));
        scegli("Scatta una foto");
        // Peeks without consuming, so rispondi can still take this request. EXTRA_OUTPUT is the
        // MediaStore entry the camera should write into.
        Uri scatto = shadowOf(profilo).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo into the file of the MediaStore entry the app made.
        Cursor voce = app().getContentResolver().query(scatto, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The DATA column gives the file path behind that entry.
        voce.moveToFirst();
        File file = new File(voce.getString(0));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), FOTO);
        rispondi(profilo, Activity.RESULT_OK, null);
        // A camera shot is uploaded as image/jpeg.
        assertEquals("image/jpeg", media().get(2).MimeType);
        assertEquals(MediaRoutes.FOTO, media().get(2).IDTipoMultimedia);
        assertArrayEquals(FOTO, Base64.getDecoder().decode(media().get(2).Contenuto));

        // Cancelled, a video the gallery can't hand over, then a file that is no photo: the server
        // refuses it, in one alert.
        tocca(riga(profilo, 1, "Carica la foto del profilo"));
        scegli("Scegli dalla galleria");
        // A cancelled choice uploads nothing.
        rispondi(profilo, Activity.RESULT_CANCELED, null);
        tocca(riga(profilo, 1, "Carica il video di presentazione"));
        scegli("Scegli dalla galleria");
        // perso.mp4 is never written, so the app cannot read it.
        rispondi(profilo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app().getCacheDir(), "perso.mp4"))));
        assertTrue(dialogo().contains("Impossibile recuperare il file"));
        tocca(riga(profilo, 1, "Carica la foto del profilo"));
        scegli("Scegli dalla galleria");
        rispondi(profilo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("curriculum.pdf", FOTO))));
        // Counts the dialogs still showing that carry the refusal; exactly one is expected.
        int avvisi = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && testi(dialog.getWindow().getDecorView()).contains("Il file non è una foto"))
                avvisi++;
        assertEquals(1, avvisi);
        // Only the camera photo was added to the two media entries already stored.
        assertEquals(3, media().size());
    }

    @Test
    public void senzaVideoLaRigaLoDiceESenzaSessioneSparisce() throws Exception {
        SettingsActivity profilo = profilo("mario.rossi", "Lavoro2024!");
        // Mario has no presentation: one header page, and tapping the "not yet uploaded" row
        // starts nothing.
        assertEquals(1, pagine(profilo));
        tocca(riga(profilo, 1, "Non hai ancora caricato il video di presentazione"));
        assertNull(shadowOf(profilo).getNextStartedActivity());

        profilo.finish();
        // With the cookies gone the reopened profile has no session, yet the upload row is still
        // there while the watch row is not.
        TrenkPlusClient.removeCookies();
        profilo = profilo(null, null);
        List<String> schermata = testi(profilo);
        assertTrue(schermata.contains("Carica il video di presentazione"));
        assertFalse(schermata.contains("Guarda il tuo video"));
    }

    @Test
    public void leNotificheSpenteTolgonoIlTokenEIlLoginAutomaticoSpentoChiedeLaPassword() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SettingsActivity profilo = profilo("giulia.bianchi", "Turno#7");
        LoginRoutes.Dispositivo dispositivo = server.store.lista("dispositivi", LoginRoutes.Dispositivo.class).get(0);
        // A token on the server's device record, so that clearing it can be seen.
        dispositivo.Token = "token-push-di-giulia";
        DataManager dati = DataManager.get(app());

        SwitchCompat notifiche = (SwitchCompat) riga(profilo, 0, "Notifiche").findViewById(R.id.switchsetting);
        // Switching on starts the push registration only where Play services are: not here.
        notifiche.setChecked(true);
        attendi();
        assertNull(shadowOf(profilo).getNextStartedService());
        // Switching off clears the server token and saves notifications as off.
        notifiche.setChecked(false);
        attendi();
        assertNull(dispositivo.Token);
        assertFalse(dati.getSettingNotifiche());

        // The fingerprint row shows with the permission, and its switch saves nothing.
        ((SwitchCompat) riga(profilo, 0, "Accesso con impronta digitale").findViewById(R.id.switchsetting)).setChecked(true);
        // Without the sensor, the switch leaves the setting null.
        assertNull(dati.getSettingLoginFingerprint());

        ((SwitchCompat) riga(profilo, 0, "Login automatico").findViewById(R.id.switchsetting)).setChecked(false);
        assertFalse(dati.getSettingLoginAuto());
        // The app starts again: the stored user is asked for the password.
        LoginManager.currentUser = null;
        avviaApp();
        assertTrue(dialogo().contains("Inserisci la password di giulia.bianchi per entrare"));
    }

    @Test
    public void conIlSensoreLAccessoConImprontaSiSalva() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The shadow reports hardware and one enrolled fingerprint, and the saved setting starts
        // as true, so the switch starts checked.
        ShadowFingerprintManager sensore = Shadow.extract(app().getSystemService(Context.FINGERPRINT_SERVICE));
        sensore.setIsHardwareDetected(true);
        sensore.setDefaultFingerprints(1);
        DataManager.get(app()).saveSettingLoginFingerprint(true);
        SettingsActivity profilo = profilo("giulia.bianchi", "Turno#7");

        SwitchCompat impronta = (SwitchCompat) riga(profilo, 0, "Accesso con impronta digitale").findViewById(R.id.switchsetting);
        assertTrue(impronta.isChecked());
        impronta.setChecked(false);
        // Switching off saves false.
        assertFalse(DataManager.get(app()).getSettingLoginFingerprint());
    }

    @Test
    public void lUscitaConfermataTornaAllaHomeSenzaAccesso() throws Exception {
        SettingsActivity profilo = profilo("giulia.bianchi", "Turno#7");
        LoginRoutes.Dispositivo dispositivo = server.store.lista("dispositivi", LoginRoutes.Dispositivo.class).get(0);
        dispositivo.Token = "token-push-di-giulia";

        tocca(profilo.findViewById(R.id.button_logout));
        assertEquals(Arrays.asList("Conferma", "Vuoi davvero uscire dal tuo profilo?", "Annulla", "Sì"), dialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        attendi();
        assertTrue(LoginManager.isLogged());

        tocca(profilo.findViewById(R.id.button_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi();
        assertNull(dispositivo.Token);
        assertFalse(LoginManager.isLogged());
        assertTrue(TrenkPlusClient.getCookies().isEmpty());
        assertNull(DataManager.get(app()).getSettingUsername());
        HomeActivity dopo = segui(profilo);
        // The home returns to the guest dashboard.
        assertEquals(Arrays.asList("Accedi", "Registrati", "QR code", "Annunci"), testi(dopo.findViewById(R.id.grid_dashboard)));
    }
}
