package t3.utils.layout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * The descriptors of the restorable objects of this session, by key, and the descriptor class
 * of each type seen, so a saved descriptor map can be turned back into its descriptor.
 */
public final class TabRegistry {

    private static final TabRegistry INSTANCE = new TabRegistry();

    private final Map<String, BaseTabDescriptor> descriptors = new LinkedHashMap<>();
    private final Map<String, Class<? extends BaseTabDescriptor>> types = new HashMap<>();

    private TabRegistry() {
    }

    public static TabRegistry getInstance() {
        return INSTANCE;
    }

    public static TabRegistry instance() {
        return INSTANCE;
    }

    public synchronized void register(BaseTabDescriptor descriptor) {
        descriptors.put(descriptor.getKey(), descriptor);
        types.put(descriptor.getType(), descriptor.getClass());
    }

    /** The descriptor registered under the key, or null. */
    public synchronized BaseTabDescriptor getDescriptor(String key) {
        return descriptors.get(key);
    }

    public BaseTabDescriptor find(String key) {
        return getDescriptor(key);
    }

    /**
     * The descriptor a saved map stands for, built with its class's map constructor; null when
     * the map's type has not been seen in this session.
     */
    public synchronized BaseTabDescriptor fromMap(Map<String, Object> saved) {
        Class<? extends BaseTabDescriptor> type = types.get((String) saved.get("type"));
        if (type == null) {
            return null;
        }
        try {
            Constructor<? extends BaseTabDescriptor> constructor = type.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            return constructor.newInstance(saved);
        } catch (ReflectiveOperationException e) {
            Logger.warn(e, "Could not rebuild the descriptor of type {}", saved.get("type"));
            return null;
        }
    }
}
