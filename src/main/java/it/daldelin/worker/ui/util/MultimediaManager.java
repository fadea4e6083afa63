/*
 * Offers a chooser dialog and then launches the chosen camera, gallery, crop or recorder screen,
 * asking first for the permission it needs. The launched screens answer through
 * handleActivityResult, which tells them apart by the request codes. photoUri carries state from
 * the camera launch to its result and from the crop launch to the crop's result. fetch turns the
 * returned Uri into a path and checks that a file exists there. A bad result goes to fetchFailed;
 * a good one goes to uploadFile, and then to MediaViewModel when upload is set.
 */
package it.daldelin.worker.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.util.MediaUtil;
import it.daldelin.worker.application.$;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.recorder.RecorderActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.media.MediaViewModel;

import java.io.File;

/**
 * Gets a photo, a video or a voice clip from the camera, the gallery or RecorderActivity, and
 * hands the file's path to the Delegate's uploadFile. Unless get(activity, false) was used, it
 * also saves the file as profile media and reports the result to onUploadCompleted.
 * The activity must pass its results to handleActivityResult.
 */
public class MultimediaManager {

    /**
     * The activity passed to get implements these callbacks itself. The type arguments carry a
     * $.MultimediaTipo value: FOTO, VIDEO or AUDIO.
     */
    public interface Delegate {
        /**
         * Runs after a refused permission, a missing app for the intent, or a returned file that
         * can't be resolved.
         */
        void onFileFetchFailed();

        /**
         * Receives only a path whose file exists, before any upload starts.
         */
        void uploadFile(String path, int typology);

        /**
         * Runs only when upload is true; success comes from the server's response.
         */
        void onUploadCompleted(boolean success, int multimediaType);
    }

    /**
     * Every result of the activity passes through handleActivityResult, so the activity's own
     * request codes must not match these.
     */
    private static final int REQUEST_PHOTO_CAMERA = 801;
    private static final int REQUEST_PHOTO_GALLERY = 802;
    private static final int REQUEST_VIDEO_CAMERA = 803;
    private static final int REQUEST_VIDEO_GALLERY = 804;
    private static final int REQUEST_AUDIO = 805;
    private static final int REQUEST_CROP = 806;
    private static final int REQUEST_PERMISSIONS = 807;

    /**
     * When true, a file that can't be read is also shown in an alert.
     */
    public boolean showAlerts = false;
    /**
     * Aspect ratio {x, y} of the crop offered after a photo is taken or picked; null skips it.
     */
    public int[] cropProperty;

    private final BaseActivity activity;
    private final Delegate delegate;
    /**
     * When false, the delegate gets the path and nothing is sent to the server.
     */
    private final boolean upload;
    /**
     * Where the camera writes the photo, and then the image being cropped.
     */
    private Uri photoUri;

    private MultimediaManager(BaseActivity activity, Delegate delegate, boolean upload) {
        this.activity = activity;
        this.delegate = delegate;
        this.upload = upload;
    }

    /**
     * Only keeps the activity, so it can be called from a field initializer.
     */
    public static <A extends BaseActivity & Delegate> MultimediaManager get(A activity) {
        return get(activity, true);
    }

    public static <A extends BaseActivity & Delegate> MultimediaManager get(A activity, boolean upload) {
        // The generic bound A extends BaseActivity & Delegate lets one object serve as both host
        // and delegate.
        return new MultimediaManager(activity, activity, upload);
    }

    /**
     * Item 0 takes a photo and any other index picks one from the gallery. Each choice first goes
     * through startUnderPermissions.
     */
    public void pickOrMakePhoto() {
        new AlertDialog.Builder(activity)
                .setTitle("Foto del profilo")
                .setItems(new String[]{"Scatta una foto", "Scegli dalla galleria"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startUnderPermissions(Manifest.permission.CAMERA, new Runnable() {
                                @Override
                                public void run() {
                                    // The camera writes into a new MediaStore entry, which needs no file provider.
                                    photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes the image to photoUri, so
                                    // handleActivityResult reads photoUri for this request, not
                                    // the result's data.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    start(intent, REQUEST_PHOTO_CAMERA);
                                }
                            });
                        } else {
                            startUnderPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, new Runnable() {
                                @Override
                                public void run() {
                                    start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO_GALLERY);
                                }
                            });
                        }
                    }
                })
                .setNegativeButton("Annulla", null)
                .show();
    }

    /**
     * Items 0 and 1 record a video or pick one from the gallery, under a permission. Item 2 opens
     * RecorderActivity without one.
     */
    public void pickOrRecordVideo() {
        new AlertDialog.Builder(activity)
                .setTitle("Video di presentazione")
                .setItems(new String[]{"Registra un video", "Scegli dalla galleria", "Registra un messaggio vocale"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startUnderPermissions(Manifest.permission.CAMERA, new Runnable() {
                                    @Override
                                    public void run() {
                                        // No EXTRA_OUTPUT is given here, so the clip's Uri is read
                                        // from the result's data.
                                        start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAMERA);
                                    }
                                });
                                break;
                            case 1:
                                startUnderPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, new Runnable() {
                                    @Override
                                    public void run() {
                                        start(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO_GALLERY);
                                    }
                                });
                                break;
                            case 2:
                                // RecorderFragment asks for its own permissions.
                                start(new Intent(activity, RecorderActivity.class), REQUEST_AUDIO);
                                break;
                        }
                    }
                })
                .setNegativeButton("Annulla", null)
                .show();
    }

    public void playVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showAlert("Nessuna app disponibile per riprodurre il video");
        }
    }

    /**
     * Cancelled results and request codes of other screens are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, or any other result that isn't RESULT_OK, returns without calling the
        // delegate.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // data can be null, for example when the camera wrote to EXTRA_OUTPUT. uri is then null,
        // and fetch reports a failure for the cases that use it.
        final Uri uri = data != null ? data.getData() : null;
        switch (requestCode) {
            case REQUEST_PHOTO_CAMERA:
                cropOrFetch(photoUri);
                break;
            // Trace: a gallery pick with crop enabled makes cropOrFetch store the picked Uri in
            // photoUri. The later REQUEST_CROP result then fetches that same Uri, now holding the
            // cropped image.
            case REQUEST_PHOTO_GALLERY:
                cropOrFetch(uri);
                break;
            case REQUEST_CROP:
                // photoUri was set by cropOrFetch to the image the crop app overwrote.
                fetch(photoUri, $.MultimediaTipo.FOTO);
                break;
            case REQUEST_VIDEO_CAMERA:
            case REQUEST_VIDEO_GALLERY:
                fetch(uri, $.MultimediaTipo.VIDEO);
                break;
            // RecorderActivity returns a non-content Uri, which fetch reads through getPath.
            case REQUEST_AUDIO:
                fetch(uri, $.MultimediaTipo.AUDIO);
                break;
        }
    }

    /**
     * All permission requests share REQUEST_PERMISSIONS. The second runnable reports a failed
     * fetch when BaseActivity runs it.
     */
    private void startUnderPermissions(String permission, Runnable action) {
        activity.executeUnderPermissions(REQUEST_PERMISSIONS, action, new Runnable() {
            @Override
            public void run() {
                fetchFailed();
            }
        }, permission);
    }

    /**
     * A missing target app is reported as a failed fetch instead of being thrown.
     */
    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fetchFailed();
        }
    }

    /**
     * The crop is skipped when no app on the device offers it.
     */
    private void cropOrFetch(Uri uri) {
        // The intent is built first so that resolveActivity can tell whether any installed app
        // offers the crop.
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");
        // Three cases fetch directly: no Uri (fetch then fails), no cropProperty, or no crop app.
        if (uri == null || cropProperty == null || crop.resolveActivity(activity.getPackageManager()) == null) {
            fetch(uri, $.MultimediaTipo.FOTO);
            return;
        }
        // The REQUEST_CROP result is read from photoUri, so it must point at the image being
        // cropped.
        photoUri = uri;
        // The crop app reads the image and writes its result back to the same Uri, so it needs
        // both grants.
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        crop.putExtra("crop", "true");
        // cropProperty needs at least two values; {1, 1} asks for a square crop.
        crop.putExtra("aspectX", cropProperty[0]);
        crop.putExtra("aspectY", cropProperty[1]);
        // The output overwrites the input, so the file fetched afterwards is the cropped image.
        crop.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        start(crop, REQUEST_CROP);
    }

    private void fetch(Uri uri, final int multimediaType) {
        String path = null;
        if (uri != null) {
            // RecorderActivity returns a plain file path, the camera and the gallery a content Uri.
            try {
                path = "content".equals(uri.getScheme()) ? activity.getRealPathFromURI(uri) : uri.getPath();
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException while resolving the Uri counts as having no path.
                path = null;
            }
        }
        // An empty path, or a path with no file behind it, ends in fetchFailed.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            fetchFailed();
            return;
        }
        // uploadFile runs even when upload is false, so the delegate sees every fetched file.
        delegate.uploadFile(path, multimediaType);
        if (upload) {
            upload(new File(path), multimediaType);
        }
    }

    /**
     * Sends the file as media of the given type, with the mime type taken from MediaUtil. A
     * loading indicator shows until the reply.
     */
    private void upload(File file, final int multimediaType) {
        TWRichiestaUploadMediaModel model = new TWRichiestaUploadMediaModel();
        model.ClientSideMultimediaChecked = true;
        model.IDTipoMultimedia = multimediaType;
        model.file = file;
        model.mimeType = MediaUtil.getMimeType(file);

        activity.showLoading("Caricamento in corso");
        new MediaViewModel(activity).upload(model, new ViewModelCallbacks<TWRispostaBaseModel>() {
            @Override
            public void onResponse(TWRispostaBaseModel response) {
                // The indicator is hidden before the delegate is told.
                activity.hideLoading();
                // A refused upload's description is already shown by MediaViewModel.
                delegate.onUploadCompleted(response.isOk(), multimediaType);
            }
        });
    }

    /**
     * Every failure path ends here: a refused permission, a missing app and an unusable file. The
     * alert is optional, and the delegate callback always follows.
     */
    private void fetchFailed() {
        if (showAlerts) {
            activity.showAlert("Impossibile recuperare il file");
        }
        delegate.onFileFetchFailed();
    }
}
