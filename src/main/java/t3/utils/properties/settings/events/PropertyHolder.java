package t3.utils.properties.settings.events;

import java.beans.PropertyChangeSupport;

/**
 * A settings object that tells listeners when one of its properties changes.
 */
public interface PropertyHolder {
    PropertyChangeSupport getChangeSupport();

    default void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}
