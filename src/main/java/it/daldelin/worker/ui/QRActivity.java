/*
 * Scans QR codes from the camera and sends each decoded text to the server through QRViewModel.
 * The scanner view is built in code and placed in qr_scanner_container, and the camera runs only
 * between onResume, once the camera permission is settled, and onPause. After a code is decoded,
 * no further result arrives until the server answers. An accepted code opens ActionResultActivity
 * and closes this screen; any other answer resumes the preview for a new scan.
 */
package it.daldelin.worker.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.zxing.Result;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.qr.QRViewModel;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code with the camera and sends it to the server. An accepted code ends on the result
 * screen; a refused one shows the server's message and scanning goes on.
 */
public class QRActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Passed with the permission request so that the answer can be matched to this request.
     */
    private static final int REQUEST_CODE_CAMERA = 53;

    private ZXingScannerView mScannerView;
    private QRViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        setToolbar(R.id.toolbar_detail, getString(R.string.dashboard_qrcode));

        mScannerView = new ZXingScannerView(this);
        ((ViewGroup) findViewById(R.id.qr_scanner_container)).addView(mScannerView);
        mViewModel = new QRViewModel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, since onPause releases the camera. The first task registers this
        // activity as the result handler and starts the camera; the second closes the screen
        // instead.
        executeUnderPermissions(REQUEST_CODE_CAMERA, new Runnable() {
            @Override
            public void run() {
                mScannerView.setResultHandler(QRActivity.this);
                mScannerView.startCamera();
            }
        }, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        mViewModel.sendCode(result.getText(), new ViewModelCallbacks<TWRispostaBaseModel>() {
            @Override
            public void onResponse(TWRispostaBaseModel response) {
                // A null response is handled like a refused code, so scanning resumes.
                if (response != null && response.isOk()) {
                    startActivity(ActionResultActivity.newIntent(QRActivity.this, getString(R.string.dashboard_qrcode), response.descrizione, true));
                    // Finishing keeps Back from returning to a scanner whose code was already
                    // accepted.
                    finish();
                } else {
                    mScannerView.resumeCameraPreview(QRActivity.this);
                }
            }
        });
    }
}
