package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import testsupport.TestMongoServer;

/**
 * The connection manager's New... and Edit...: the connection form opens (its authentication panel
 * shows the stored mode), the server typed in is saved and shown in the connection string, and an
 * edit replaces the saved connection.
 */
class ConnectionFormTest {

    @TempDir
    Path dir;

    private final Display display = Display.getDefault();
    private final List<String> shown = new ArrayList<>();

    @Test
    void newAndEditedConnectionsAreSavedThroughTheConnectionManager() throws Exception {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("connman").toString());
        Shell shell = new Shell(display);
        try (TestMongoServer server = new TestMongoServer()) {
            ConnectionManager manager = new ConnectionManager(new ConnectionStore(dir.resolve("connections.json")));
            String address = server.host() + ":" + server.port();

            onShell("&New...", dialog -> {
                shown.add(dialog.getText());
                onShell("&Save", form -> save(form, "local", address));
                click(dialog, "&New...");
                // after the list shows the saved connection again
                display.asyncExec(() -> {
                    onShell("&Save", form -> save(form, "local edited", address));
                    find(dialog, Table.class).get(0).select(0);
                    click(dialog, "&Edit...");
                    click(dialog, "Cancel");
                });
            });
            manager.showConnectDialog(shell, null, true, null, false);

            List<Connection3> stored = new ConnectionStore(dir.resolve("connections.json")).getAll();
            assertEquals(1, stored.size());
            assertEquals("local edited", stored.get(0).getName());
            assertEquals(List.of(address), stored.get(0).getHosts());
            assertEquals(AuthMechanism.NONE, stored.get(0).getAuthMechanism());
            // the window's title, and the connection string under the form's tabs after each server typed
            assertEquals("Connection Manager", shown.get(0));
            for (String uri : shown.subList(1, 3)) {
                assertTrue(uri.contains("//" + address + "/"), uri);
            }
        } finally {
            shell.dispose();
        }
    }

    @Test
    void serversFieldCanBeEmptiedAndRefilledAndUriLineShowsEachAmpersand() {
        Connection3 c = new Connection3();
        c.setAuthMode(AuthMechanism.SHA256);
        c.setUserName("ann");
        ConnectionForm form = open(c);
        Text servers = find(form.getShell(), Text.class).get(1);
        servers.setText("");
        servers.setText("db.example:27020");
        String uri = find(form.getShell(), Label.class).stream().map(Label::getText).filter(t -> t.startsWith("mongodb")).findFirst().orElseThrow();
        assertEquals("mongodb://ann@db.example:27020/?authMechanism=SCRAM-SHA-256&authSource=admin&directConnection=true",
                LegacyActionTools.removeMnemonics(uri));
        click(form.getShell(), "&Save");
        assertEquals(List.of("db.example:27020"), form.getConnection().getHosts());
    }

    @Test
    void pastedConnectionStringFillsTheForm() {
        ConnectionForm form = open(new Connection3());
        Text servers = find(form.getShell(), Text.class).get(1);
        servers.setText("mongodb://ann:s%40cret@h1:27021,h2:27022/sales?authSource=admin&authMechanism=SCRAM-SHA-256"
                + "&replicaSet=rs0&tls=true&readPreference=secondary");
        assertEquals("h1:27021, h2:27022", servers.getText());
        click(form.getShell(), "&Save");
        Connection3 saved = form.getConnection();
        assertEquals(List.of("h1:27021", "h2:27022"), saved.getHosts());
        assertEquals(Connection.ConnectionType.REPLICA_SET, saved.getConnectionType());
        assertEquals(AuthMechanism.SHA256, saved.getAuthMechanism());
        assertEquals("ann", saved.getUserName());
        assertEquals("s@cret", new String(saved.getPassword()));
        assertEquals("admin", saved.getAuthSource());
        assertEquals("rs0", saved.getReplicaSet());
        assertTrue(saved.isTlsEnabled());
        assertEquals("secondary", saved.getReadPreference());
        assertEquals("sales", saved.getDefaultDatabase());
    }

    /** The connection form on c, open without blocking. */
    private ConnectionForm open(Connection3 c) {
        ConnectionForm form = new ConnectionForm(new Shell(display), c);
        form.setBlockOnOpen(false);
        form.open();
        return form;
    }

    /** Types the name and server into the form and saves it. */
    private void save(Shell form, String name, String address) {
        List<Text> texts = find(form, Text.class);
        texts.get(0).setText(name);
        texts.get(1).setText(address);
        shown.add(find(form, Label.class).stream().map(Label::getText).filter(t -> t.startsWith("mongodb")).findFirst().orElse(""));
        click(form, "&Save");
    }

    /** Runs action on the first open shell holding a button with this label, once it is there. */
    private void onShell(String buttonLabel, Consumer<Shell> action) {
        long end = System.currentTimeMillis() + 10_000;
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && find(s, Button.class).stream().anyMatch(b -> buttonLabel.equals(b.getText()))) {
                        action.accept(s);
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    private static void click(Shell shell, String label) {
        Button button = find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().orElseThrow();
        button.notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
