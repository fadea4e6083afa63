package it.daldelin.worker.ui.util.NotificationTimer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners, on a background thread, when DURATION has passed since the last
 * startTimer(). A new start drops the pending one, so the time counts from the last call.
 */
public class ActionTiming {

    public static final long DURATION = 5000;

    private final List<ActionTimerListener> listeners = new CopyOnWriteArrayList<>();
    private Timer timer;
    private TimerTask task;

    public void addListener(ActionTimerListener listener) {
        // A listener added twice is told once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionTimerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer(true);
        }
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                for (ActionTimerListener listener : listeners) {
                    listener.actionTimerCompleted();
                }
            }
        };
        timer.schedule(task, DURATION);
    }
}
