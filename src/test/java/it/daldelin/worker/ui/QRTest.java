/*
 * Drives QR scanning without a real camera. Before each test a back camera and the camera
 * permission are registered. scansiona opens the QR screen from the dashboard, draws the code into
 * a synthetic NV21 preview frame, and hands the frame to the ZXing scanner view, which decodes it
 * so the activity can send it. A known code closes the screen, opens the result and stores a
 * passage on the server; an unknown code leaves the screen open with an error dialog.
 */
package it.daldelin.worker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import it.daldelin.server.QRRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRTest extends AppTest {

    /**
     * The frame built by inquadra and the preview size set on the camera must match, because the
     * scanner takes the frame's dimensions from the camera parameters.
     */
    private static final int LARGHEZZA = 640;
    private static final int ALTEZZA = 480;

    @Before
    public void fotocamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0, facing back, is the one Camera.open(0) returns below.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * A preview frame (NV21) showing the code in the middle, dark on white.
     */
    private static byte[] inquadra(String codice) throws Exception {
        // The 200 by 200 size is in pixels, and the drawing below uses it as the code's square.
        BitMatrix qr = new QRCodeWriter().encode(codice, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 stores width times height luma bytes followed by half as many interleaved chroma
        // bytes: 640*480*3/2 = 460800. Filling with 128 leaves the chroma neutral; the luma part
        // is overwritten below.
        byte[] frame = new byte[LARGHEZZA * ALTEZZA * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < ALTEZZA; y++)
            for (int x = 0; x < LARGHEZZA; x++) {
                // This centres the code: (640-200)/2 = 220 and (480-200)/2 = 140, so pixels x
                // 220..419 and y 140..339 fall on the code.
                int qx = x - (LARGHEZZA - 200) / 2, qy = y - (ALTEZZA - 200) / 2;
                boolean nero = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                // Only the luma plane is written: 20 for dark modules and 235 elsewhere, so the
                // code is surrounded by white.
                frame[y * LARGHEZZA + x] = (byte) (nero ? 20 : 235);
            }
        return frame;
    }

    private QRActivity scansiona(Activity home, String codice) throws Exception {
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "QR code");
        QRActivity qr = segui(home);
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) qr.findViewById(R.id.qr_scanner_container)).getChildAt(0);
        // This waits for the scanner to finish starting its camera before a frame is delivered.
        Thread.sleep(300);
        attendi();
        Camera camera = Camera.open(0);
        Camera.Parameters parametri = camera.getParameters();
        // The scanner reads the preview size from these parameters to interpret the byte array.
        parametri.setPreviewSize(LARGHEZZA, ALTEZZA);
        camera.setParameters(parametri);
        // The frame is delivered as the camera callback would deliver it.
        scanner.onPreviewFrame(inquadra(codice), camera);
        attendi();
        return qr;
    }

    @Test
    public void unCodiceNotoVieneInviatoERegistrato() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        QRActivity qr = scansiona(home, "TOTEM-MB-0042");

        assertTrue(qr.isFinishing());
        Activity esito = segui(qr);
        // The second text on the result screen names the place; the time after "alle " varies and
        // is not checked.
        assertTrue(testi(esito).get(1).startsWith("Presenza registrata presso Officine Meccaniche Brianza, ingresso nord alle "));
        QRRoutes.Passaggio passaggio = server.store.lista("passaggi", QRRoutes.Passaggio.class).get(0);
        assertEquals(1001, passaggio.IdAgente);
        assertEquals("TOTEM-MB-0042", passaggio.Codice);
    }

    @Test
    public void unCodiceSconosciutoVieneRifiutato() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // A URL decodes as a valid QR code but matches no known code.
        QRActivity qr = scansiona(avviaApp(), "https://example.org/volantino");

        assertTrue(dialogo().contains("Codice QR non riconosciuto"));
        assertFalse(qr.isFinishing());
        assertTrue(server.store.lista("passaggi", QRRoutes.Passaggio.class).isEmpty());
    }
}
