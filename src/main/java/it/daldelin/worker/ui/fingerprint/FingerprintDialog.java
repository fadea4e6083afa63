/*
 * Runs fingerprint authentication through the Digitus library inside a dialog fragment and mirrors
 * its progress in the dialog's icon, text and buttons. The two messages arrive as fragment
 * arguments and are read back in onCreate. Listening starts from onViewCreated and from each
 * onResume, and Digitus is deinitialised on pause and stop, so every resume either restarts the
 * live instance or initialises a new one. On success the OK icon is shown, faded out, and replaced
 * by the loading text and a progress bar before the host activity is told through Callbacks. On
 * error the error icon and a message appear, and the positive button opens the system security
 * settings until Digitus reports ready.
 */
package it.daldelin.worker.ui.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.digitus.Digitus;
import com.afollestad.digitus.DigitusCallback;
import com.afollestad.digitus.DigitusErrorType;

import it.daldelin.worker.R;

public class FingerprintDialog extends DialogFragment implements DigitusCallback, DialogInterface.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_MESSAGE_DEFAULT = "message_default";
    private static final String ARG_MESSAGE_LOADING = "message_loading";

    private String loadingMessage;
    private String defaultMessage;

    /**
     * Used as child indexes of the layout's ViewFlipper: listening, success and error icons.
     */
    private   static final int ICON_LISTENING = 0;
    private   static final int ICON_OK = 1;
    private   static final int ICON_ERROR = 2;
    /**
     * Request code passed when the positive button launches the security settings screen.
     */
    private static final int REQUEST_CODE_SETTINGS = 123;

    private ViewFlipper viewFlipper;

    /**
     * Progress bar fade-in. It is created at the end of showLoadDialog, after the fade-out has
     * started, and is read only when that fade-out ends, so it is set by then.
     */
    Animation animationP;

    /**
     * Host activity seen through Callbacks; it is assigned in onCreate only on API 23 and later.
     */
    Callbacks callbackFingerprint;

    /**
     * Putting the messages in the arguments bundle lets them survive when the framework re-creates
     * the fragment.
     */
    public static FingerprintDialog newInstance(String defaultMessage, String loadingMessage) {
        FingerprintDialog frag = new FingerprintDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_DEFAULT, defaultMessage);
        args.putString(ARG_MESSAGE_LOADING, loadingMessage);
        frag.setArguments(args);
        return frag;
    }

    public static FingerprintDialog show(Activity activity, String defaultMessage, String loadingMessage) {
        final FingerprintDialog d = newInstance(defaultMessage, loadingMessage);
        d.show(activity.getFragmentManager(), "FingerprintDialog");
        return d;
    }

    /**
     * Shows the dialog without arguments, so onCreate leaves both message fields unset.
     */
    public static FingerprintDialog show(Activity activity) {
        final FingerprintDialog d = new FingerprintDialog();
        d.show(activity.getFragmentManager(), "FingerprintDialog");
        return d;
    }

    /**
     * Gives false below API 23 and when isHardwareDetected throws SecurityException; otherwise
     * gives what the fingerprint manager reports.
     */
    public static boolean isHardwareSupported(Context context) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                supported = fingerprintManager.isHardwareDetected();
            } catch (SecurityException e) {
                // Permission not granted
            }
        }

        return supported;
    }

    /**
     * Public no-argument constructor, which the framework needs in order to re-create the
     * fragment.
     */
    public FingerprintDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        if (getArguments() != null) {
            // A missing key falls back to an empty string.
            defaultMessage = getArguments().getString(ARG_MESSAGE_DEFAULT, "");
            loadingMessage = getArguments().getString(ARG_MESSAGE_LOADING, "");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The cast throws ClassCastException if the host activity does not implement
            // Callbacks.
            callbackFingerprint = (Callbacks)getActivity();

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog takes the view through setView.
        View v = layoutInflater.inflate(R.layout.fingerprint_layout, null);

        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewswitcher_fingerprint);
        TextView textView = (TextView)v.findViewById(R.id.fingerprint_state_text);
        textView.setText(defaultMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Both buttons route to onClick, and onResume later replaces the positive button's
        // listener.
        return builder.setTitle("Trenkwalder")
                .setPositiveButton("Impostazioni", this)
                .setNegativeButton("Annulla", this)
                .setView(v)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // After returning from settings, onResume starts listening again.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE_SETTINGS);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startFingerprint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Digitus is released on pause, and again on stop; startFingerprint then takes the init
        // branch if Digitus.get() gives null.
        Digitus.deinit();
    }

    @Override
    public void onStop() {
        super.onStop();
        Digitus.deinit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings button is handled here rather than by the dialog, which would dismiss
        // itself after the tap; the dialog stays, so listening starts again on return.
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FingerprintDialog.this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
        });
        startFingerprint();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission outcome to the current Digitus instance; Digitus.get() must be
        // non-null when this runs.
        Digitus.get().handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDigitusReady(Digitus digitus) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // The settings button is no longer offered once fingerprint support is ready, and
        // listening begins.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        digitus.startListening();

        getDialog().setTitle("Trenkwalder");
    }

    @Override
    public void onDigitusListening(boolean notFirstTime) {
        // Intentionally a no-op.
        ;
    }

    @Override
    public void onDigitusAuthenticated(Digitus digitus) {
        // Shows the success icon and text, then starts the fade-out sequence with success set to
        // true.
        viewFlipper.setDisplayedChild(ICON_OK);

        TextView textView = (TextView)getDialog().findViewById(R.id.fingerprint_state_text);
        textView.setText("Impronta acquisita con successo.");

        showLoadDialog(true);
    }

    @Override
    public void onDigitusError(Digitus digitus, DigitusErrorType type, Exception e) {
        String message;
        // REGISTRATION_NEEDED gets a hint to enrol a finger in system settings; every other error
        // type gets a retry prompt.
        switch (type) {
            case REGISTRATION_NEEDED:
                message = "Per utilizzare la funzionalità devi registrare almeno un dito nelle Impostazioni di sistema";
                break;
            default:
                message = "Non ho riconosciuto l'impronta. Riprova";
                break;
        }

        AlertDialog dialog = (AlertDialog) getDialog();
        TextView tv = (TextView) dialog.findViewById(R.id.fingerprint_state_text);

        // The view lookups are null-checked before the error icon and message are shown.
        if(viewFlipper!=null) {
            viewFlipper.setDisplayedChild(ICON_ERROR);
        }

        if (tv != null) {
            tv.setText(message);
        }

        dialog.setTitle("Attenzione");
    }

    /**
     * Fades the icon flipper out over 1000 ms. When the fade ends it hides the flipper, shows the
     * loading message, hides the settings button, fades the progress bar in over 500 ms and passes
     * success to the host activity. It looks its views up on the dialog, so the dialog must be
     * showing.
     */
    public void showLoadDialog(boolean success) {
        //Scompare prima
        final ViewFlipper flipper = (ViewFlipper) getDialog().findViewById(R.id.viewswitcher_fingerprint);

        final ProgressBar progressBar = (ProgressBar)getDialog().findViewById(R.id.fingerprint_progressbar);

        final Animation animationV = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        animationV.setDuration(1000);

        animationV.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flipper.setVisibility(View.GONE);

                TextView tv = (TextView) getDialog().findViewById(R.id.fingerprint_state_text);

                tv.setText(loadingMessage);

                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

                progressBar.startAnimation(animationP);

                progressBar.setVisibility(View.VISIBLE);

                // Reached only after the fade-out ends, so the host is notified after the loading
                // state is visible.
                callbackFingerprint.onFingerprintAuthCompleted(success);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        flipper.startAnimation(animationV);

        // Assigned after the fade-out has started but before its end listener runs, which is why
        // the listener can use it.
        animationP = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animationP.setDuration(500);
    }


    /**
     * Reuses the existing Digitus instance if there is one. Otherwise it initialises Digitus with
     * the activity, the package name and a request code, and passes this fragment as the callback
     * for the Digitus events.
     */
    private void startFingerprint() {
        if (Digitus.get() != null) {
            Digitus.get().startListening();
        } else {
            Digitus.init(getActivity(), getActivity().getPackageName(), 69, this);
        }
    }

    /**
     * Implemented by the host activity, which receives the outcome once the loading state is
     * shown.
     */
    public interface Callbacks {
        void onFingerprintAuthCompleted(boolean success);
    }
}
