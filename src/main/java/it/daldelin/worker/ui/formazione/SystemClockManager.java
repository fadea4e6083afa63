package it.daldelin.worker.ui.formazione;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener on the main thread once a second, on each full second of the device clock,
 * with the device time in milliseconds. It ticks between start() and stop().
 */
public class SystemClockManager {

    public interface SystemClockListener {
        void onTimeChanged(long time);
    }

    private final SystemClockListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            listener.onTimeChanged(now);
            handler.postDelayed(this, 1000 - now % 1000);
        }
    };

    public SystemClockManager(SystemClockListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start() does not add a second tick.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
