/*
 * A LinearLayout that inflates an audio player bar and binds its play, pause, seek bar and time
 * views to the AudioWife instance returned by getInstance(). showAndLoad slides the bar in and
 * binds a file without playing it. load binds the file and starts playback, and reload releases
 * the current media before loading. release hides the bar and frees playback. The playing field
 * tracks no audio, playing or paused, and pause and restart act only from the matching state.
 */
package it.daldelin.worker.ui.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.daldelin.worker.R;

import nl.changer.audiowife.AudioWife;

public class Player extends LinearLayout {

    /**
     * Values of playing; only load, pause, restart and release change it.
     */
    private static final int PLAYER_NO_AUDIO            = 0;
    private static final int PLAYER_RIPRODUZIONE        = 1;
    private static final int PLAYER_PAUSA               = 2;

    /**
     * True at construction and after hide(), false after showAndLoad. It changes as soon as an
     * animation starts, before visibility does.
     */
    private boolean hide  =  true;
    private int     playing = PLAYER_NO_AUDIO;
    private final View        view;
    private final Context     context;
    private final View        mPlayMedia;
    private final View        mPauseMedia;
    private final SeekBar     mMediaSeekBar;
    private final TextView    mRunTime;
    private final TextView    mTotalTime;
    /**
     * The host sets its click listener directly through this field.
     */
    public final Button      mSendAudio;

    public Player(final Context context, AttributeSet attrs){
        super(context,attrs);
        this.context    = context;
        // Inflated with attachToRoot true, so the layout's views become children of this Player,
        // and view is the Player itself.
        view            = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_player_recorder, this,true);

        mPlayMedia      = view.findViewById(R.id.play);
        mPauseMedia     = view.findViewById(R.id.pause);
        mMediaSeekBar   = (SeekBar) view.findViewById(R.id.media_seekbar);
        mRunTime        = (TextView) view.findViewById(R.id.run_time);
        mTotalTime      = (TextView) view.findViewById(R.id.total_time);
        mSendAudio      = (Button)view.findViewById(R.id.buttonSendAudio);

    }

    private void initAudioWife(String pathAudioFile) {

        // An empty path binds nothing, and the views keep whatever they were bound to before.
        if(!pathAudioFile.isEmpty())
            AudioWife.getInstance()
                    .init(getContext(), Uri.parse(pathAudioFile))
                    .setPlayView(mPlayMedia)
                    .setPauseView(mPauseMedia)
                    .setSeekBar(mMediaSeekBar)
                    .setRuntimeView(mRunTime)
                    .setTotalTimeView(mTotalTime);
    }

    public void hide(){

        Animation bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);

        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility goes to GONE only when the slide-out ends, so the animation stays
                // visible, while the hide flag below is set at once.
                setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(bottomDown);
        hide = true;
    }

    public void showAndLoad(String pathFileAudio){
        Animation bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        startAnimation(bottomUp);
        setVisibility(View.VISIBLE);
        // Binds the file but does not call play, so the user starts playback from the play view.
        initAudioWife(pathFileAudio);
        hide = false;
    }

    public boolean isHide(){
        return hide;
    }

    public void hideSendAudio(){
        mSendAudio.setVisibility(GONE);
    }

    /**
     * The argument is a drawable resource id passed to getDrawable, and it is applied to both the
     * root and the inner container.
     */
    public void setBackgroundPlayer(int color){
        view.setBackground(ContextCompat.getDrawable(getContext(), color));
        LinearLayout container = (LinearLayout)view.findViewById(R.id.container_player);
        container.setBackground(ContextCompat.getDrawable(getContext(), color));
    }

    public void reload(String pathFileAudio){
        // Frees the current media before binding and playing the new file.
        AudioWife.getInstance().release();
        load(pathFileAudio);
    }

    public void release(){

        // Slides out only when shown, so calling release on a hidden bar does not replay the
        // animation.
        if(!isHide())
            hide();

        AudioWife.getInstance().release();
        playing = PLAYER_NO_AUDIO;
    }

    public void load(String pathFileAudio){
        initAudioWife(pathFileAudio);
        AudioWife.getInstance().play();
        playing = PLAYER_RIPRODUZIONE;

        AudioWife.getInstance().addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

    }

    public void pause(){
        // pause acts only while playing, and restart only while paused; calls in any other state
        // do nothing and leave playing as it was.
        if(isPlaying()) {
            AudioWife.getInstance().pause();
            playing = PLAYER_PAUSA;
        }
    }

    public void restart(){
        if(isPause()){
            AudioWife.getInstance().play();
            playing = PLAYER_RIPRODUZIONE;
        }
    }

    public boolean isPlaying(){
        return playing == PLAYER_RIPRODUZIONE;
    }

    public boolean isPause(){
        return playing == PLAYER_PAUSA;
    }

}
