package t3.utils.properties;

import com.google.common.cache.Cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

import t3.utils.Task;
import t3.utils.ThrowingSupplier;

/**
 * A store of string properties. Subclasses decide where the strings live; the typed helpers
 * here encode booleans, numbers and int arrays as strings, so every store can hold them.
 */
public abstract class PropertyStore {

    public abstract void put(String key, String value);

    /**
     * @return the stored string, or null when the key is absent.
     */
    public abstract String get(String key);

    public abstract void remove(String key);

    abstract void clear();

    public abstract Map toMap();

    /**
     * Runs the expression as one step with respect to other changes of this store.
     */
    public abstract Object execute(ThrowingSupplier expression) throws Throwable;

    /**
     * Runs the task as one step, like {@link #execute(ThrowingSupplier)}. An exception of the task
     * reaches the caller unchanged, checked or not, without being declared.
     */
    public void runTask(Task task) {
        try {
            execute(new TaskCallable(this, task));
        } catch (Throwable e) {
            throwUnchecked(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void throwUnchecked(Throwable e) throws E {
        throw (E) e;
    }

    // =================================================
    // == Typed helpers
    // =================================================

    public String getProperty(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    /** Keeps the key at the check box's state each time the user ticks or clears it. */
    public void bind(String key, Button button) {
        button.addSelectionListener(new CheckboxBinding(this, key, button));
    }

    /** Keeps the key at the field's text each time the user edits it. */
    public void bind(String key, Text text) {
        text.addModifyListener(new TextPropertyBinding(this, key, text));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void set(String key, boolean value) {
        putBoolean(key, value);
    }

    public void set(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void set(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * @return the stored number, or -1 when the key is absent or not a number; callers use a
     * negative value as "never set".
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putInt(String key, int value) {
        set(key, value);
    }

    public void setInt(String key, int value) {
        set(key, value);
    }

    /**
     * Int arrays are stored as comma separated numbers.
     */
    public int[] getIntArray(String key, int[] defaultValue) {
        String value = get(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            String[] parts = value.split(",");
            return IntStream.range(0, parts.length).map(i -> Integer.parseInt(parts[i].trim())).toArray();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putIntArray(String key, int[] values) {
        if (values == null) {
            remove(key);
        } else {
            put(key, IntStream.of(values).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        }
    }

    public void put(String key, int[] values) {
        putIntArray(key, values);
    }

    public int[] getArray(String key, int[] defaultValue) {
        return getIntArray(key, defaultValue);
    }

    public void setArray(String key, int[] values) {
        putIntArray(key, values);
    }

    // =================================================
    // == Implementations
    // =================================================

    /**
     * A store over the given map; the map is the store's content, so changes show in both.
     */
    protected static PropertyStore fromMap(Map<Object, Object> map) {
        return new MapStore(map);
    }

    /**
     * A store over a cache, which may evict entries when it grows beyond its limit.
     */
    protected static PropertyStore fromCache(Cache cache) {
        return new MapStore(cache.asMap());
    }

    protected static PropertyStore newInMemory() {
        return new MapStore(new ConcurrentHashMap<>());
    }

    /**
     * Keeps the properties in a map; execute holds the store's monitor, so a task runs alone
     * against other tasks of the same store.
     */
    private static final class MapStore extends PropertyStore {
        private final Map<Object, Object> map;

        MapStore(Map<Object, Object> map) {
            this.map = map;
        }

        @Override
        public synchronized void put(String key, String value) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }

        @Override
        public synchronized String get(String key) {
            Object value = map.get(key);
            return value == null ? null : value.toString();
        }

        @Override
        public synchronized void remove(String key) {
            map.remove(key);
        }

        @Override
        synchronized void clear() {
            map.clear();
        }

        @Override
        public synchronized Map toMap() {
            return new HashMap<>(map);
        }

        @Override
        public synchronized Object execute(ThrowingSupplier expression) throws Throwable {
            return expression.get();
        }
    }
}
