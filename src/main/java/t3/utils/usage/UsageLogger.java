package t3.utils.usage;

import t3.utils.analytics.UsageTracker;

/**
 * The index dialog's usage events, recorded as the index events of {@link UsageTracker}.
 */
public enum UsageLogger {
    INSTANCE;

    /** An index was created from the dialog. */
    public void logCreateIndex() {
        UsageTracker.INSTANCE.logIndexAdd();
    }

    /** An existing index was changed, which MongoDB does by dropping and creating it again. */
    public void logDropAndRecreateIndex() {
        UsageTracker.INSTANCE.logIndexModify();
    }
}
