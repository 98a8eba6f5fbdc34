package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager;
import t3.utils.swt.GridDataBuilder;

/**
 * A labelled drop-down of the saved MongoDB connections. Choosing one tells the listeners the
 * connection to work with: the main window's open connection when it is open; when the selector
 * connects on selection, a connection not open yet is opened first (asking for a missing password),
 * otherwise the saved connection is given as it is. A connection that could not be opened is
 * given as null, as is an empty choice.
 */
public class ConnectionSelector {

    private final Combo combo;
    private final boolean connectOnSelect;
    private final List<Connection3> connections = new ArrayList<>();
    private final List<Consumer<Connection2>> listeners = new ArrayList<>();

    /**
     * Adds the label and the drop-down to the parent (two cells of its grid).
     *
     * @param connectOnSelect open a chosen connection that is not open yet
     */
    public static ConnectionSelector create(Composite parent, String label, boolean connectOnSelect) {
        return new ConnectionSelector(parent, label, connectOnSelect);
    }

    private ConnectionSelector(Composite parent, String label, boolean connectOnSelect) {
        this.connectOnSelect = connectOnSelect;
        new Label(parent, SWT.NONE).setText(label);
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, false).build());
        for (Connection3 connection : ConnectionManager.getInstance().getConnections()) {
            connections.add(connection);
            combo.add(connection.describe(false));
        }
        combo.addListener(SWT.Selection, e -> fireChange());
    }

    /** Shows the saved connection with this id as chosen, telling no listener. */
    public void select(java.util.UUID id) {
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).getId().equals(id)) {
                combo.select(i);
            }
        }
    }

    /** Tells the listener each connection chosen from now on. */
    public void addChangeListener(Consumer<Connection2> listener) {
        listeners.add(listener);
    }

    private void fireChange() {
        Connection2 chosen = resolve(combo.getSelectionIndex());
        for (Consumer<Connection2> listener : new ArrayList<>(listeners)) {
            listener.accept(chosen);
        }
    }

    private Connection2 resolve(int index) {
        if (index < 0 || index >= connections.size()) {
            return null;
        }
        Connection3 saved = connections.get(index);
        AppWindow window = AppWindow.getInstance();
        if (window == null) {
            return saved;
        }
        Connection2 open = window.getConnectionApp().findConnection(saved.getId());
        if (open != null) {
            return open;
        }
        return connectOnSelect ? window.getConnectionApp().openConnectionById(saved.getId(), false) : saved;
    }
}
