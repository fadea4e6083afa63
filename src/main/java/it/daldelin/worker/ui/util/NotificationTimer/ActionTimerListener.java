package it.daldelin.worker.ui.util.NotificationTimer;

/**
 * Told by ActionTiming when its time is over. It is called on the timer's own thread.
 */
public interface ActionTimerListener {
    void actionTimerCompleted();
}
