/*
 * Names the three ways a download can be started, each with its own completion action in
 * UpdateManager.downloadUpdates.
 */
package t3.utils.online.updates;

public enum DownloadTrigger {

    STARTUP,
    MANUAL,
    AUTO

}
