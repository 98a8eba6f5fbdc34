/*
 * Timer task that restarts the notification dispatcher when events stop arriving. Its constructor
 * registers a visitor that is given this watchdog, and recordEvent stamps the time of the latest
 * event, which each run compares against.
 */
package t3.k.sharing;

import java.time.Duration;
import java.time.Instant;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class NotificationWatchdog extends TimerTask {

    final EventDispatcher service;
    /**
     * Volatile, so a stamp written by another thread is seen by the timer thread.
     */
    private volatile Instant lastEventTime = null;

    public NotificationWatchdog(EventDispatcher service) {
        super();

        this.service = service;

        // handler bound to this watchdog and the service
        service.addEventHandler(new ShareResponseVisitor(this, service));
    }

    final void recordEvent() {
        lastEventTime = Instant.now();
    }

    @Override
    public void run() {
        // only run once the service is connected
        if (!service.connectedEventReceived) { return; }

        if (lastEventTime == null) {
            Logger.warn("Never received an event despite being " +
                    "connected, restarting the notification service.");

            service.restart(0L);
        } else {
            // For example, a last event 75 seconds ago gives 75, which reaches the 60-second limit
            // and causes an immediate restart.
            long secondsSince = Duration.between(lastEventTime, Instant.now()).toSeconds();

            if (secondsSince >= 60) {
                Logger.warn("{} seconds passed since last event, restarting the notification " +
                        "service.", secondsSince);

                service.restart(0L);
            }
        }
    }

}
