/*
 * Callback that ProgressNotifier invokes once for each progress event it marks.
 */
package t3.utils.progress;

public interface ProgressListener {
    void receive(ProgressEvent progressEvent);
}
