package app.task.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;

/**
 * The action a control of the task dialog runs; it can be replaced while the control lives.
 */
final class ActionHandler {

    Consumer<SelectionEvent> action;

    ActionHandler(Consumer<SelectionEvent> action) {
        this.action = action;
    }
}
