/*
 * Adapts a Consumer to MenuEntry2: each menuUpdated call passes the updated menu to the consumer.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;

class MenuConsumerListener implements MenuEntry2 {

    private final Consumer consumer;

    public MenuConsumerListener(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void menuUpdated(Menu fileMenu) {
        consumer.accept(fileMenu);
    }
}
