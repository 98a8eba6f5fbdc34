package t3.utils.layout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values handed to a tab descriptor when it rebuilds its object: the parent composite,
 * the shell, the window, the tab item and so on. Built from alternating keys and values.
 */
public class StateStore {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public StateStore(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public <T> T getValue(String key) {
        return get(key);
    }

    public <T> T getParam(String key) {
        return get(key);
    }

    public <T> T getProperty(String key) {
        return get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    /** Puts every value of this store into the other one. */
    public void copyTo(StateStore other) {
        other.values.putAll(values);
    }
}
