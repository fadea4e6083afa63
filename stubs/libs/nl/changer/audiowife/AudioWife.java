// Stand-in for nl.changer.audiowife.AudioWife (not served by any registry these machines reach):
// one shared player of an audio Uri on Android's MediaPlayer, driving the views it is given: play
// and pause buttons (one shown at a time), a seek bar that follows and moves the playback, the
// time played and the total time. A Uri that MediaPlayer can't open plays nothing.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWife {

    private static final int UPDATE_MS = 200;
    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private View playView;
    private View pauseView;
    private SeekBar seekBar;
    private TextView runTimeView;
    private TextView totalTimeView;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                handler.postDelayed(this, UPDATE_MS);
        }
    };

    public static AudioWife getInstance() {
        if (instance == null)
            instance = new AudioWife();
        return instance;
    }

    public AudioWife init(Context context, Uri uri) {
        release();
        mediaPlayer = MediaPlayer.create(context, uri);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(updateProgress);
                    showProgress();
                    showPlaying(false);
                    for (MediaPlayer.OnCompletionListener listener : completionListeners)
                        listener.onCompletion(mp);
                }
            });
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        showPlaying(false);
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        showPlaying(false);
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    showProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        showProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runTimeView = view;
        showProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        showProgress();
        return this;
    }

    public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListeners.add(listener);
        return this;
    }

    public void play() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        showPlaying(true);
        handler.post(updateProgress);
    }

    public void pause() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        handler.removeCallbacks(updateProgress);
        showProgress();
        showPlaying(false);
    }

    public void release() {
        handler.removeCallbacks(updateProgress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        completionListeners.clear();
        showPlaying(false);
        showProgress();
    }

    private void showPlaying(boolean playing) {
        if (playView != null) playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void showProgress() {
        int position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        if (seekBar != null) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        if (runTimeView != null) runTimeView.setText(formatTime(position));
        if (totalTimeView != null) totalTimeView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.ITALY, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
