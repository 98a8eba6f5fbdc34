package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Events between preference pages: a page fires an event by name, so other pages can follow
 * a choice before anything is saved (session restore turned on, for example).
 */
public final class PreferencesEvents {

    private static final PreferencesEvents INSTANCE = new PreferencesEvents();

    private final Map<String, List<Consumer<Object>>> listeners = new HashMap<>();

    private PreferencesEvents() {
    }

    public static PreferencesEvents getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String event, Consumer<Object> listener) {
        listeners.computeIfAbsent(event, e -> new ArrayList<>()).add(listener);
    }

    /** Hands the source of the event to the listeners of its name. */
    public void fire(String event, Object source) {
        List<Consumer<Object>> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(event, List.of()));
        }
        for (Consumer<Object> listener : targets) {
            listener.accept(source);
        }
    }
}
