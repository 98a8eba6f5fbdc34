package t3.utils.connman.session;

import app.utils.connman.provider.ConnectionProvider;

/**
 * A connection provider under the name export requests use for the connection they read from.
 * The providers (a cached reference, or an already open connection) are sessions, so either can
 * be handed to an export.
 */
public interface ConnectionSession extends ConnectionProvider {
}
