/*
 * A ConnectionLogger that discards all output: getPrefix returns null, and log, logMessage and
 * close do nothing, so a connection can run without writing messages anywhere.
 */
package app.compare.sync.ui;

import app.utils.connman.ConnectionLogger;

class NullLogger implements ConnectionLogger {
    final ByteLengthWeigher owner;

    NullLogger(ByteLengthWeigher owner) {
        this.owner = owner;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void log(String message, boolean logToUi, Throwable throwable, boolean hideStacktrace) {
    }

    @Override
    public void logMessage(String message) {
        // NOOP
    }

    @Override
    public void close() {
    }
}
