package it.daldelin.trenkpluslib;

import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For Robolectric tests: sends a connection through TrenkPlusClient and waits for the answer its
 * Handler gets (on the main thread, or the test fails). The request runs on a pool thread and its
 * answer waits in the main looper's queue, so waiting means idling the main looper.
 */
public class Invio {

    public static TrenkPlusClient.Response invia(TrenkPlusConnection connessione) throws InterruptedException {
        return invia(connessione, 0, null);
    }

    public static TrenkPlusClient.Response invia(TrenkPlusConnection connessione, int tag, Dictionary<String, String> valori) throws InterruptedException {
        final List<TrenkPlusClient.Response> risposte = new ArrayList<>();
        new TrenkPlusClient(RuntimeEnvironment.getApplication(), new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                risposte.add(response);
            }
        }, tag, valori).request(connessione);
        attendi(() -> !risposte.isEmpty());
        return risposte.get(0);
    }

    /**
     * Idles the main looper until the condition holds, for 10 seconds at most.
     */
    public static void attendi(BooleanSupplier condizione) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condizione.getAsBoolean() && System.currentTimeMillis() < limite) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
