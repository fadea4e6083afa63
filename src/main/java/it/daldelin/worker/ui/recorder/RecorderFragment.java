/*
 * Records a voice note while the round button is held and plays it back after release. A press
 * starts a Recording into one fixed file, a 30-second progress ring and a seconds counter, and
 * slides the player out. Releasing stops all three and shows the Player loaded with the file. The
 * send button returns the file's URI to the calling activity with RESULT_OK and finishes it. The
 * recorder exists only once the storage, audio and vibrate permissions are granted, and until then
 * touches are ignored.
 */
package it.daldelin.worker.ui.recorder;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.natasa.progressviews.CircleProgressBar;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;

public class RecorderFragment extends BaseFragment {

    /**
     * Request code sent with the permission request for the three permissions below.
     */
    private static final int REQUEST_CODE_AUDIO = 4;
    private static final String[] MEDIA_RECORD_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.VIBRATE};

    private String                      pathFileAudio;
    private View                        rootView;
    private ImageButton                 recordButton;
    private RelativeLayout              layout;
    private TextView                    countdown;
    private TextView                    labelRecording;
    private Player                      player;
    private Recording                   mRecording;
    private ObjectAnimator              progressAnimator;
    private boolean                     start = true;
    private CountDownTimer              timer;
    private CircleProgressBar           circleProgressBar;

    /**
     * Returns the fixed recording path as the result data, so the caller reads the file from that
     * location.
     */
    private final View.OnClickListener sendAudioToActivity = new View.OnClickListener() {
        public void onClick(View v) {
            Intent returnIntent = new Intent();
            returnIntent.setData(Uri.parse(pathFileAudio));
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup runs only through this permission gate, so mRecording stays null until all three
        // permissions are granted.
        executeUnderPermissions(REQUEST_CODE_AUDIO, new Runnable() {
            @Override
            public void run() {
                setup();
            }
        }, MEDIA_RECORD_PERMISSIONS);
    }

    private void setup(){
        // Every take goes to the same file on external storage, and Recording deletes that file
        // before each new take, so only the latest recording survives.
        pathFileAudio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio.3gpp";
        mRecording = new Recording(pathFileAudio);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_recorder, container, false);
        onCreate(savedInstanceState);
        setupLayout(rootView);

        return rootView;
    }

    private void setupLayout(View view) {
        final Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        circleProgressBar   = (CircleProgressBar) view.findViewById(R.id.circle_progress);
        circleProgressBar.setStartPositionInDegrees(270);
        circleProgressBar.setHorizontalFadingEdgeEnabled(true);
        circleProgressBar.setVerticalFadingEdgeEnabled(true);
        circleProgressBar.setRoundEdgeProgress(true);

        // Animates the ring's progress property from 0 to 100. startAnimation gives it the same
        // 30,000 ms as the countdown, so the ring and the counter fill together.
        progressAnimator  = ObjectAnimator.ofFloat(circleProgressBar, "progress",0f,100f);

        countdown           = (TextView)view.findViewById(R.id.countdown);
        labelRecording      = (TextView)view.findViewById(R.id.labelRecording);
        player              = (Player)view.findViewById(R.id.player_audio);
        recordButton        = (ImageButton)view.findViewById(R.id.fab);

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                boolean result = true;

                // ACTION_DOWN must return true, or the view never receives the ACTION_UP that
                // stops recording. Any other action returns false, and so does every action while
                // the permissions are denied or there is no recorder.
                if (mRecording == null || !hasPermissions(MEDIA_RECORD_PERMISSIONS)) result = false;
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A 100 ms buzz on press and on release, which needs the VIBRATE permission
                    // requested above.
                    vibe.vibrate(100);
                    recordingLayout();
                }

                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    vibe.vibrate(100);
                    noRecordingLayout();
                }
                else result = false;

                return result;

            }
        });

        player.mSendAudio.setOnClickListener(sendAudioToActivity);
    }

    /**
     * Updates the button, ring and label, then starts the ring, the recorder and the 30-second
     * timer in that order. The player bar slides out if it is showing.
     */
    private void recordingLayout() {

        if(recordButton != null){
            recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.mic));
            recordButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_button_recorder_pressed));
        }

        if(circleProgressBar != null){
            circleProgressBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_button_recorder_pressed));
        }

        if(labelRecording != null)
           labelRecording.setText(getString(R.string.recording_string));

        if(countdown != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            countdown.setAnimation(fadeIn);
            countdown.setText("00 s");
            countdown.setVisibility(View.VISIBLE);
        }
        startAnimation();
        mRecording.beginRecording();
        startTimer(30000);
        if(!player.isHide())
            player.hide();
    }

    private void noRecordingLayout(){

        if(recordButton != null) {
            recordButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.mic_red));
            recordButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_button_recorder_default));
        }

        if(labelRecording != null)
            labelRecording.setText(getString(R.string.pressed_to_record));

        if(countdown != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            countdown.setAnimation(fadeOut);
            countdown.setVisibility(View.INVISIBLE);
        }
        stopAnimation();
        // The recorder is stopped before showAndLoad because stopping finalizes the file that the
        // player then opens.
        mRecording.stopRecording();
        stopTimer();

        player.showAndLoad(pathFileAudio);

    }

    private void startAnimation() {
        progressAnimator.setDuration(30000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    private void stopAnimation() {
        // cancel leaves the ring at its current value, so progress is reset to 0 for the next
        // press.
        progressAnimator.cancel();
        circleProgressBar.setProgress(0f);
    }

    private void startTimer(long time){

        timer = new CountDownTimer(time,1000){

            @Override
            public void onTick(long millisUntilFinished) {

                // Counts up from the remaining time: with 27,500 ms left, 27500/1000 is 27 in
                // integer division, so the counter shows 3 s. The 30 must match the total passed
                // to startTimer.
                countdown.setText(String.valueOf((int)(30-(millisUntilFinished/1000)))+" s");
                countdown.invalidate();
            }

            @Override
            public void onFinish() {
                mRecording.stopRecording();
                Toast.makeText(getActivity(),"Tempo scaduto",Toast.LENGTH_SHORT).show();
            }

        }.start();

    }

    private void stopTimer(){
        // timer is null before the first press; cancel stops any further onTick and onFinish
        // calls.
        if(timer != null)
            timer.cancel();
    }

}
