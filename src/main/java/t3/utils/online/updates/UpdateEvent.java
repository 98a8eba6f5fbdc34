/*
 * Outcomes UpdateManager sends to its observers, which UpdateObserver turns into notifications,
 * dialogs or messages.
 */
package t3.utils.online.updates;

public enum UpdateEvent {

    UPDATE_READY_COMM,
    UPDATE_READY_NON_COMM,
    UPDATE_SCHEDULED_COMM,
    UPDATE_SCHEDULED_NON_COMM,
    UPDATE_DOWNLOADED,
    UPDATE_FAILED,
    ALREADY_UP_TO_DATE,
    FAILED_TO_REACH_UPDATE_SERVER,
    LICENSE_EXPIRED,
    ALREADY_DOWNLOADING_UPDATE

}
