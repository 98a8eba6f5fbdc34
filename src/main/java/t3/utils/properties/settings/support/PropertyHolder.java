package t3.utils.properties.settings.support;

import java.beans.PropertyChangeSupport;

/**
 * A settings object that tells listeners when one of its properties changes.
 */
public interface PropertyHolder {
    PropertyChangeSupport getPropertyChangeSupport();

    default void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}
