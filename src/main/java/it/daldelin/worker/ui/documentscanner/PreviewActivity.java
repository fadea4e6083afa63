/*
 * Displays a scanned image whose file path comes in the IMG_SCAN extra, and lets the user delete
 * it with a floating button. After a successful delete the activity finishes; if the delete fails,
 * a toast appears and the preview stays open.
 */
package it.daldelin.worker.ui.documentscanner;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;

import java.io.File;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key that callers in this package use to pass the image path.
     */
    protected static final String IMG_SCAN = "IMAGE_SCAN";
    private ImageView anteprima;
    private FloatingActionButton scartaImmagine;
    private String pathImmagine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_scan);

        anteprima = (ImageView) findViewById(R.id.scanner_anteprima);
        scartaImmagine = (FloatingActionButton) findViewById(R.id.elimina_scansione);
        scartaImmagine.setOnClickListener(this);

        // A missing extra becomes an empty path rather than null.
        pathImmagine = getIntent()
                .getStringExtra(IMG_SCAN) != null ? getIntent().getStringExtra(IMG_SCAN) : "";

        String decoded = "file://" + Uri.decode(pathImmagine);

        ImageLoader.getInstance().displayImage(decoded, anteprima);

    }

    /**
     * Returns File.delete's result, which is false when the file was not removed.
     */
    private boolean deleteImage(String path) {

        boolean delete;
        if (path.isEmpty() && path == null) {
            delete = false;
        } else {
            File scan = new File(path);
            delete = scan.delete();
        }

        return delete;
    }

    @Override
    public void onClick(View v) {

        if (v == scartaImmagine) {

            // Only a confirmed delete closes the screen; otherwise the user is told and the
            // preview stays.
            if (deleteImage(pathImmagine)) {

                this.finish();

            } else {

                Toast.makeText(this, "Non è stato possibile eliminare l'immagine", Toast.LENGTH_SHORT).show();

            }
        }

    }
}
