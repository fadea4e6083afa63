/*
 * Shows a countdown to a target time on a morphing digital clock and finishes with a result code.
 * The target comes from the DURATION extra as an absolute time in milliseconds. Device ticks from
 * SystemClockManager are shifted by a server-minus-device offset that is measured once in
 * onCreate. Ticks run only between onResume and onPause. The activity finishes with RESULT_OK when
 * the target is reached and with -2 when the user goes back.
 */
package it.daldelin.worker.ui.formazione;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseDetailActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.util.ClockCountDown.DigitalClockView;
import it.daldelin.worker.ui.util.ClockCountDown.font.DFont;
import it.daldelin.worker.ui.util.DataManager;

import java.util.Calendar;

public class CountDownActivity extends BaseDetailActivity implements SystemClockManager.SystemClockListener {

    public static final String DURATION = "duration";
    public static final String isTutor = "isTutor";

    private DigitalClockView mDigitalClockView;
    private SystemClockManager mSystemClockManager;

    private long dateScadenza;

    /**
     * Server clock minus device clock in ms; for example, server at 10:00:05 and device at
     * 10:00:00 gives +5000.
     */
    private long serverTimeOffset;

    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_countdown_clock);

        mDigitalClockView = (DigitalClockView) findViewById(R.id.digitalClock);

        // Lollipop and later get the larger font; earlier versions get a smaller one plus left
        // padding.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mDigitalClockView.setFont(new DFont(130, 10));
        }else{
            mDigitalClockView.setFont(new DFont(75, 7));
            mDigitalClockView.setPadding(130, 12, 12, 12);
        }

        // When the extra is missing the value is 0, so the first tick is already past it and the
        // activity finishes with RESULT_OK.
        dateScadenza = getIntent().getLongExtra(DURATION, 0);

        serverTimeOffset = DataManager.get(this).getServerCalendar().getTime().getTime() - Calendar.getInstance().getTime().getTime();

        mDigitalClockView.setMorphingDuration(DigitalClockView.DEFAULT_MORPHING_DURATION);


        mSystemClockManager = new SystemClockManager(this);


        backButton = (ImageView)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSystemClockManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSystemClockManager.stop();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onResult, so the activity always finishes with the -2 code
        // instead of the default back behaviour.
        onResult(false);
    }

    @Override
    public void onTimeChanged(long time) {
        time += serverTimeOffset;

        // Example: 3,723,000 ms remaining gives 1 h, 2 min, 3 s, shown as 01:02:03.
        if(dateScadenza>time) {
            long millis = dateScadenza - time;
            long seconds = (millis / 1000) % 60;
            long minutes = (millis / (1000 * 60)) % 60;
            long hours = (millis / (1000 * 60 * 60)) % 24;

            String tempTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            // Updates are skipped while a digit morph is still running; the next tick shows the
            // current value.
            if (!mDigitalClockView.isMorphingAnimationRunning()) {
                mDigitalClockView.setTime(tempTime);
            }
        }else{

            onResult(true);

        }
    }

    private void onResult(boolean success) {
        Intent intent = new Intent();
        // -2 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        final int resultCode = success ? RESULT_OK : -2;
        setResult(resultCode, intent);
        finish();

    }
}
