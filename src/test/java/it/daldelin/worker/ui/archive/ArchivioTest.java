/*
 * Checks the archive screen against the news feed table of the local Database over two opens. The
 * first open lists the rows it shows and leaves exactly one saved row for id 305 and none for 306.
 * The second open reads the list twice: before attendi it holds the saved rows, and after attendi
 * it also holds the server's rows. By then the table holds two rows for 305.
 */
package it.daldelin.worker.ui.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.db.Database;
import it.daldelin.worker.db.Tables;

import java.util.List;

/**
 * Nothing in the app opens the archive: it is started here as any activity of the app is.
 */
public class ArchivioTest extends AppTest {

    /**
     * Counts the rows whose COL_ID_NEWS_FEED equals the id, passed as a string to the bound "?"
     * parameter, and returns 0 when none match. try-with-resources closes both the cursor and the
     * database after the count.
     */
    private static int righeSalvate(int idNotifica) {
        try (SQLiteDatabase db = new Database(app()).getReadableDatabase();
             Cursor c = db.query(Tables.NewsFeed.TABLE_NAME, Tables.NewsFeed.ALL_COLUMNS,
                Tables.NewsFeed.COL_ID_NEWS_FEED + " = ?", new String[]{String.valueOf(idNotifica)}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void larchivioMostraLeRigheSalvatePoiQuelleDelServer() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        home.startActivity(new Intent(home, ArchivioActivity.class));
        List<String> primaVolta = testi(segui(home));
        assertTrue(primaVolta.contains("4: Promemoria"));
        assertFalse(primaVolta.contains("5: Benvenuto"));
        // This stored state is what the second open starts from.
        assertEquals(1, righeSalvate(305));
        assertEquals(0, righeSalvate(306));

        home.startActivity(new Intent(home, ArchivioActivity.class));
        // Built by hand from the intent home started, so the list can be read before attendi lets
        // the server answer arrive.
        Activity archivio = Robolectric.buildActivity(ArchivioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        List<String> salvate = testi(archivio);
        assertTrue(salvate.contains("0: Richiesta di colloquio"));
        assertTrue(salvate.contains("4: Promemoria"));
        attendi();
        List<String> conServer = testi(archivio);
        assertTrue(conServer.contains("5 nuovi elementi"));
        assertTrue(conServer.contains("5: Richiesta di colloquio"));
        // Loading the server rows added a second row for 305.
        assertEquals(2, righeSalvate(305));
    }
}
