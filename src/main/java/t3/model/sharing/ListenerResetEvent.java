package t3.model.sharing;

/**
 * Sent to the sharing event handlers when the notification listener is restarted: until the new
 * stream is up nothing cached can be trusted, so the handlers drop what they hold.
 */
public final class ListenerResetEvent {
}
