package t3.eldanex.gui.sqlexport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Base of the models and notifiers that tell their listeners about changes. Listeners are called
 * on the thread that fires, in the order they were added; one may remove itself while called.
 */
public class EventNotifierBase {

	private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

	@SuppressWarnings("unchecked")
	public void addListener(Consumer<?> listener) {
		listeners.add((Consumer<Object>) listener);
	}

	public void removeListener(Consumer<?> listener) {
		listeners.remove(listener);
	}

	public void fire(Object event) {
		for (Consumer<Object> listener : listeners) {
			listener.accept(event);
		}
	}
}
