package t3.utils.layout;

import java.util.Map;

import org.eclipse.swt.widgets.Widget;

import t3.utils.swt.WidgetUtils;

/**
 * An object whose layout and state are kept between sessions: the main window, its trees and
 * its tabs. Each one describes itself with a BaseTabDescriptor and is rebuilt from it through
 * the TabRegistry. The hooks are no-ops unless an object needs them.
 */
public interface TabLayoutData {

    /** Key under which a widget's name for the saved state is kept in its data. */
    String WIDGET_NAME = "t3.widgetName";

    /**
     * The object the descriptor rebuilds with the store, or null when there is no descriptor
     * or it rebuilds something of another class.
     */
    static <T> T restore(Class<T> type, BaseTabDescriptor descriptor, StateStore store) {
        if (descriptor == null) {
            return null;
        }
        Object restored = descriptor.create(store);
        return type.isInstance(restored) ? type.cast(restored) : null;
    }

    static <T> T find(Class<T> type, BaseTabDescriptor descriptor, StateStore store) {
        return restore(type, descriptor, store);
    }

    /** Rebuilds the object whose descriptor is registered under the key. */
    static <T> T findOrCreate(Class<T> type, String key, StateStore store) {
        return restore(type, TabRegistry.getInstance().getDescriptor(key), store);
    }

    /** Rebuilds an object from a saved descriptor map (see BaseTabDescriptor#toMap), by the class it names. */
    static <T> T restoreObject(Class<T> type, Map<String, Object> saved, StateStore store) {
        return restore(type, t3.utils.session.SessionState.rebuild(saved), store);
    }

    /** The descriptor of the object's current state; null for objects that save nothing. */
    default BaseTabDescriptor getStateDescriptor() {
        return null;
    }

    /** Registers the object's descriptor, so the object can be found and rebuilt by its key. */
    default void registerForRestore() {
        BaseTabDescriptor descriptor = getStateDescriptor();
        if (descriptor != null) {
            TabRegistry.getInstance().register(descriptor);
        }
    }

    /** Runs the action on the UI thread after the events already queued. */
    default void schedule(Runnable action) {
        schedule(action, null);
    }

    /** Runs the action, then the follow-up, on the UI thread after the events already queued. */
    default void schedule(Runnable action, Runnable then) {
        WidgetUtils.runAsync(() -> {
            action.run();
            if (then != null) {
                then.run();
            }
        });
    }

    /** Whether the object has been shown once and finished its pending work. */
    default boolean isInitialized() {
        return false;
    }

    /** Hook: the object's tab became visible. */
    default void onVisible() {
    }

    /** Hook: the object's tab was selected. */
    default void onActivated() {
    }

    /** Hook: the object is going away; free what the garbage collector does not. */
    default void releaseResources() {
    }

    /** The id under which a window's layout is kept: the class's simple name unless it says. */
    default String getWindowId() {
        return getClass().getSimpleName();
    }

    /** Whether the session keeps the object's state when the program exits: when it has one. */
    default boolean isSavedOnExit() {
        return getStateDescriptor() != null;
    }

    /** The object's state to keep: its descriptor unless it says. */
    default BaseTabDescriptor saveState() {
        return getStateDescriptor();
    }

    /** Names a widget for the saved state, so its value can be found again on restore. */
    default void setWidgetName(Widget widget, String name) {
        widget.setData(WIDGET_NAME, name);
    }
}
