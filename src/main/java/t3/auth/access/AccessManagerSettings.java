/*
 * Keeps the feature's endpoint and enabled switch in a settings sink under one settings key, and
 * reports each change to property listeners with the old and new value. One instance is shared:
 * getInstance creates it with double-checked locking on a volatile field, while initialize always
 * replaces it. Instances handed out earlier keep their old sink.
 */
package t3.auth.access;

import java.beans.PropertyChangeSupport;

import t3.utils.ad.settings.Command;
import t3.utils.ad.settings.ExportSink;
import t3.utils.properties.settings.support.PropertyHolder;

/**
 * Settings for the Access Manager feature.
 *
 * Two ways to initialize: initialize(Command) binds the instance to the given settings command;
 * otherwise getInstance() creates it lazily.
 */
public class AccessManagerSettings implements PropertyHolder {

    final static String SETTINGS_KEY = "accessManagerSettings";

    public final static String ENDPOINT_KEY = "accessManagerEndpoint";
    public final static String ENABLED_KEY = "accessManagerEnabled";

    private final ExportSink settings;

    private static volatile AccessManagerSettings instance;
    private static final Object lock = new Object();

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private AccessManagerSettings() {
        settings = new ExportSink(SETTINGS_KEY);
    }

    private AccessManagerSettings(Command settingsCommand) {
        settings = new ExportSink(settingsCommand, SETTINGS_KEY);
    }

    public static AccessManagerSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new AccessManagerSettings();
            }
        }
        return instance;
    }

    public static void initialize(Command settingsCommand) {
        synchronized (lock) {
            instance = new AccessManagerSettings(settingsCommand);
        }
    }

    public void setEndpoint(String endpoint) {
        // The old value is read before writing so listeners receive a real before-and-after pair;
        // PropertyChangeSupport fires nothing when both values are equal and non-null.
        String oldValue = getEndpoint();
        settings.set(ENDPOINT_KEY, endpoint);

        firePropertyChange(ENDPOINT_KEY, oldValue, endpoint);
    }

    public String getEndpoint() {
        return (String) settings.get(ENDPOINT_KEY, String.class);
    }

    public void setEnabled(boolean value) {
        boolean oldValue = isEnabled();
        settings.set(ENABLED_KEY, value);
        firePropertyChange(ENABLED_KEY, oldValue, value);
    }

    public boolean isEnabled() {
        // The third argument supplies false as the fallback value, so an unset switch reads as
        // disabled.
        return (boolean) settings.get(ENABLED_KEY, Boolean.class, r -> false);
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return this.changeSupport;
    }
}
