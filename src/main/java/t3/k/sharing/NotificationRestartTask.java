/*
 * Timer task that starts the dispatcher again and then clears the dispatcher's reference to this
 * pending restart task.
 */
package t3.k.sharing;

import java.util.TimerTask;

class NotificationRestartTask extends TimerTask {

    final EventDispatcher service;

    NotificationRestartTask(EventDispatcher service) {
        super();

        this.service = service;
    }

    @Override
    public void run() {
        service.start();
        service.restartTask = null;
    }
}
