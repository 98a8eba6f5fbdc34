package t3.model.sharing;

/**
 * Sent to the sharing event handlers when the notification stream has (re)connected: changes made
 * while it was down were never announced, so the caches must reload everything.
 */
public final class CacheResetEvent {
}
