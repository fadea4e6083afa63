package it.daldelin.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import it.daldelin.worker.AppTest;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the server replacement in-process, then the manifest's
 * launcher under Robolectric. It prints the texts of the first screen and saves its picture in
 * target/screens/start.png. With -Dapp.user and -Dapp.password the user has logged in before
 * (stored credentials); without, it is the first run.
 *
 *   mvn -q test -Dtest=AppStart [-Dapp.user=mario.rossi -Dapp.password=Lavoro2024!]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void avvia() throws Exception {
        String utente = System.getProperty("app.user");
        if (utente != null) {
            utenteSalvato(utente, System.getProperty("app.password"));
        }
        Activity schermata = avviaApp();
        if (shadowOf(schermata).peekNextStartedActivity() != null) {
            // The first run opens the intro above the home screen.
            schermata = segui(schermata);
        }

        System.out.println("== " + schermata.getClass().getSimpleName());
        for (String testo : testi(schermata)) {
            System.out.println(testo);
        }

        ShadowLooper.idleMainLooper();
        View radice = schermata.getWindow().getDecorView();
        Bitmap immagine = Bitmap.createBitmap(radice.getWidth(), radice.getHeight(), Bitmap.Config.ARGB_8888);
        radice.draw(new Canvas(immagine));
        File file = new File("target/screens/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file.getAbsolutePath());
    }
}
