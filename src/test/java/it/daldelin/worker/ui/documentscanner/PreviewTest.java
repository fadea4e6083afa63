/*
 * Tests PreviewActivity started by hand with the path of an image file in its IMG_SCAN extra. A
 * written image must appear in the preview, and the delete button must remove the file and close
 * the screen. A path with no file behind it gives an error toast instead and leaves the screen
 * open.
 */
package it.daldelin.worker.ui.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * No screen of the app opens the preview (its extra is for the scanner's package, which isn't in
 * the app): it is started here with a scanned page, as the scanner would.
 */
public class PreviewTest extends AppTest {

    private static PreviewActivity anteprima(File scansione) {
        // Only the path travels in the extra; the activity reads the file itself.
        Intent intent = new Intent(app(), PreviewActivity.class).putExtra(PreviewActivity.IMG_SCAN, scansione.getPath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void unaScansioneSiVedeESiElimina() throws Exception {
        File scansione = new File(app().getCacheDir(), "scansione contratto.png");
        // The embedded image bytes are written to the app's cache under a name with a space, so
        // the path is not a plain identifier.
        Files.write(scansione.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEYAAABaCAMAAAAy5NBWAAAAA1BMVEXvbADMjI7sAAAAHUlEQVRYw+3BAQ0AAADCoPdPbQ8HFAAAAAAAwIMBGPYAAV+EH9UAAAAASUVORK5CYII="));
        PreviewActivity anteprima = anteprima(scansione);
        ImageView immagine = (ImageView) anteprima.findViewById(R.id.scanner_anteprima);
        // The drawable shows up later, so this polls up to 100 times with 50 ms sleeps, about 5
        // seconds, running attendi each round and stopping as soon as it is set.
        for (int i = 0; i < 100 && immagine.getDrawable() == null; i++) {
            Thread.sleep(50);
            attendi();
        }
        assertNotNull(immagine.getDrawable());

        tocca(anteprima.findViewById(R.id.elimina_scansione));
        // Deleting removes the file on disk and finishes the screen.
        assertFalse(scansione.exists());
        assertTrue(anteprima.isFinishing());
    }

    @Test
    public void unaScansioneGiaEliminataResta() throws Exception {
        // The file is never created, so deleting fails.
        PreviewActivity anteprima = anteprima(new File(app().getCacheDir(), "mancante.png"));
        tocca(anteprima.findViewById(R.id.elimina_scansione));
        assertEquals("Non è stato possibile eliminare l'immagine", ShadowToast.getTextOfLatestToast());
        assertFalse(anteprima.isFinishing());
    }
}
