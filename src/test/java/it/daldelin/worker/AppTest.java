package it.daldelin.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import it.daldelin.server.TrenkPlusServer;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.application.TWConst;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its host does: the server replacement in-process with its data, the launcher
 * activity from the manifest, the requests answered before the main looper goes on. Every test
 * gets a fresh server, so what one test saves doesn't reach the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected TrenkPlusServer server;
    private static final PausedExecutorService rete = new PausedExecutorService();

    @AfterClass
    public static void ripristina() {
        System.clearProperty(TrenkPlusClient.PROPERTY_SERVER_URL);
        System.clearProperty(TrenkPlusClient.PROPERTY_MEETING_URL);
    }

    @Before
    public void avviaServer() throws Exception {
        server = TrenkPlusServer.startInProcess();
        // The app registered its URLs when Robolectric created it: again, for this server.
        TrenkPlusClient.registerForApplication(TWConst.SERVER_URL, TWConst.SERVER_MEETING_URL, TWConst.APP_ID,
                DataManager.getAppVersion(app()), TWConst.LOG_LEVEL);
        // Requests wait until attendi(), as if the network took its time.
        ShadowPausedAsyncTask.overrideExecutor(rete);
    }

    @After
    public void fermaServer() {
        server.stop();
        LoginManager.currentUser = null;
        TrenkPlusClient.removeCookies();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends the waiting requests and runs what the main looper holds, answers included, until
     * nothing is left.
     */
    protected static void attendi() {
        for (int i = 0; i < 50 && (rete.hasQueuedTasks() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            rete.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A frame, for the views that lay out their children (pagers, lists).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * A user who has already seen the intro and, with a username, logged in before with
     * automatic login on.
     */
    protected static void utenteSalvato(String username, String password) {
        DataManager dati = DataManager.get(app());
        dati.saveSettingIntroShown(true);
        if (username != null) {
            dati.saveSettingUsername(username);
            dati.saveSettingPassword(password);
            dati.saveSettingLoginAuto(true);
        }
    }

    /**
     * Starts the launcher activity of the manifest, as the device's home screen does.
     */
    protected static Activity avviaApp() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = avvia(intent);
        attendi();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity avvia(Intent intent) throws Exception {
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /**
     * Opens the activity that `da` started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T segui(Activity da) throws Exception {
        Intent intent = shadowOf(da).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("Nessuna activity avviata da " + da.getClass().getSimpleName());
        T activity = (T) avvia(intent);
        attendi();
        return activity;
    }

    /**
     * Hands the result that `figlia` set back to `da`, which started it for a result.
     */
    protected static void restituisci(Activity da, Activity figlia, Intent richiesta) {
        shadowOf(da).receiveResult(richiesta, shadowOf(figlia).getResultCode(), shadowOf(figlia).getResultIntent());
        attendi();
    }

    /**
     * The texts shown in a view tree, in order.
     */
    protected static List<String> testi(View radice) {
        List<String> testi = new ArrayList<>();
        raccogli(radice, testi);
        return testi;
    }

    protected static List<String> testi(Activity activity) {
        return testi(activity.getWindow().getDecorView());
    }

    private static void raccogli(View view, List<String> testi) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            testi.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                raccogli(((ViewGroup) view).getChildAt(i), testi);
    }

    /**
     * The texts of the dialog on top, or an empty list.
     */
    protected static List<String> dialogo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : testi(dialog.getWindow().getDecorView());
    }

    /**
     * Taps the row of a list or grid whose texts include `testo`.
     */
    protected static void tocca(AdapterView<?> lista, String testo) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            View riga = lista.getChildAt(i);
            if (testi(riga).contains(testo)) {
                int posizione = lista.getFirstVisiblePosition() + i;
                lista.performItemClick(riga, posizione, lista.getItemIdAtPosition(posizione));
                attendi();
                return;
            }
        }
        throw new AssertionError("Nessuna riga con \"" + testo + "\" in " + testi(lista));
    }

    protected static void tocca(View view) {
        view.performClick();
        attendi();
    }
}
