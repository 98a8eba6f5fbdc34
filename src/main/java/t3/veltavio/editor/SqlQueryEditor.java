package t3.veltavio.editor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.ClientSettings;
import app.utils.connman.SqlConnectionManager;
import app.veltavio.SqlFormat;
import t3.utils.NamedThread;
import t3.utils.ai.credentials.SecretHolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.WidgetUtils;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;

/**
 * The SQL Connection Manager: the saved SQL connections on the left, the settings of the chosen
 * one on the right (name, server type, host, port, database, user, password). Connections are
 * added, saved, deleted and tried from here; the one chosen when the dialog is closed with OK is
 * its result.
 */
public class SqlQueryEditor extends Dialog {

    private final List<SqlConnection> connections = new ArrayList<>();
    private final List<SqlFormat> formats = new ArrayList<>(List.of(SqlFormat.values()));
    private SqlConnection selected;
    private ListViewer listViewer;
    private Text nameText;
    private Combo typeCombo;
    private Text hostText;
    private Text portText;
    private Text databaseText;
    private Text userText;
    private Text passwordText;

    public SqlQueryEditor(final Shell shell) {
        this(shell, null);
    }

    /** The manager with the given connection (if saved) chosen. */
    public SqlQueryEditor(final Shell shell, final SqlConnection preselected) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        for (ClientSettings saved : SqlConnectionManager.getInstance().getConnections()) {
            if (saved instanceof SqlConnection) {
                connections.add((SqlConnection) saved);
            }
        }
        if (preselected != null) {
            selected = connections.stream().filter(c -> c.getUuid().equals(preselected.getUuid())).findFirst().orElse(null);
        }
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("SQL Connection Manager");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        SashForm sash = new SashForm(area, SWT.HORIZONTAL);
        sash.setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSizeHint(640, 360).build());

        Composite left = new Composite(sash, SWT.NONE);
        left.setLayout(LayoutBuilder.withMargins().setNumColumns(2).build());
        listViewer = new ListViewer(left, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        listViewer.getList().setLayoutData(GridDataBuilder.createFilled().setGrabExcessSpace(true, true).setSpan(2, 1).build());
        listViewer.setContentProvider(ArrayContentProvider.getInstance());
        listViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                return ((SqlConnection) element).getDisplayName();
            }
        });
        listViewer.setInput(connections);
        listViewer.addSelectionChangedListener(e -> show((SqlConnection) listViewer.getStructuredSelection().getFirstElement()));
        Button add = new Button(left, SWT.PUSH);
        add.setText("New");
        add.addListener(SWT.Selection, e -> addConnection());
        Button delete = new Button(left, SWT.PUSH);
        delete.setText("Delete");
        delete.addListener(SWT.Selection, e -> deleteSelected());

        Composite form = new Composite(sash, SWT.NONE);
        form.setLayout(LayoutBuilder.withMargins().setNumColumns(2).build());
        nameText = field(form, "Name:", SWT.BORDER);
        new Label(form, SWT.NONE).setText("Server type:");
        typeCombo = new Combo(form, SWT.DROP_DOWN | SWT.READ_ONLY);
        typeCombo.setItems(formats.stream().map(SqlFormat::getDisplayName).toArray(String[]::new));
        hostText = field(form, "Host:", SWT.BORDER);
        portText = field(form, "Port:", SWT.BORDER);
        databaseText = field(form, "Database:", SWT.BORDER);
        userText = field(form, "User:", SWT.BORDER);
        passwordText = field(form, "Password:", SWT.BORDER | SWT.PASSWORD);
        new Label(form, SWT.NONE);
        Composite buttons = new Composite(form, SWT.NONE);
        buttons.setLayout(LayoutBuilder.noMargins().setNumColumns(2).build());
        Button save = new Button(buttons, SWT.PUSH);
        save.setText("Save");
        save.addListener(SWT.Selection, e -> saveSelected());
        Button test = new Button(buttons, SWT.PUSH);
        test.setText("Test Connection");
        test.addListener(SWT.Selection, e -> testSelected());
        sash.setWeights(new int[] {1, 2});

        if (selected != null) {
            listViewer.setSelection(new StructuredSelection(selected), true);
        } else {
            show(null);
        }
        return area;
    }

    private static Text field(final Composite form, final String label, final int style) {
        new Label(form, SWT.NONE).setText(label);
        Text text = new Text(form, style);
        text.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrabExcessSpace(true, false).build());
        return text;
    }

    /** Shows the connection's settings; without one the form is empty and disabled. */
    private void show(final SqlConnection connection) {
        selected = connection;
        boolean editable = connection != null;
        for (Control control : new Control[] {nameText, typeCombo, hostText, portText, databaseText, userText, passwordText}) {
            control.setEnabled(editable);
        }
        nameText.setText(editable ? connection.getName() : "");
        typeCombo.select(editable ? formats.indexOf(connection.getDialect()) : -1);
        hostText.setText(editable ? connection.getHost() : "");
        portText.setText(editable && connection.getPort() > 0 ? Integer.toString(connection.getPort()) : "");
        databaseText.setText(editable ? StringUtils.defaultString(connection.getDatabaseName()) : "");
        userText.setText(editable ? StringUtils.defaultString(connection.getUser()) : "");
        passwordText.setText(editable && connection.getPassword() != null ? StringUtils.defaultString(connection.getPassword().getPassword()) : "");
    }

    private void addConnection() {
        SqlConnection connection = new SqlConnection();
        connection.setName("New SQL connection");
        connections.add(connection);
        listViewer.refresh();
        listViewer.setSelection(new StructuredSelection(connection), true);
    }

    /** Copies the form into the chosen connection; false (after telling the user) when the port is no number. */
    private boolean readForm() {
        int port;
        try {
            port = portText.getText().isBlank() ? 0 : Integer.parseInt(portText.getText().trim());
        } catch (NumberFormatException e) {
            MessageDialogs.showError(getShell(), "SQL Connection Manager", "The port must be a number.");
            return false;
        }
        selected.setName(nameText.getText().trim());
        if (typeCombo.getSelectionIndex() >= 0) {
            selected.setDialect(formats.get(typeCombo.getSelectionIndex()));
        }
        selected.setHost(hostText.getText().trim());
        selected.setPort(port);
        selected.setDatabaseName(databaseText.getText().trim());
        selected.setUser(userText.getText().trim());
        selected.setPassword(new SecretHolder(passwordText.getText().toCharArray()));
        return true;
    }

    private void saveSelected() {
        if (selected == null || !readForm()) {
            return;
        }
        if (!SqlConnectionManager.getInstance().store(selected)) {
            MessageDialogs.showError(getShell(), "SQL Connection Manager", "The connection could not be saved.");
        }
        listViewer.refresh();
    }

    private void deleteSelected() {
        if (selected == null) {
            return;
        }
        SqlConnection connection = selected;
        if (SqlConnectionManager.getInstance().deleteConnections(List.of(connection), getShell())) {
            connections.remove(connection);
            listViewer.refresh();
            show(null);
        }
    }

    /** Opens (and closes) a JDBC connection with the form's settings off the UI thread, and tells the outcome. */
    private void testSelected() {
        if (selected == null || !readForm()) {
            return;
        }
        SqlConnection connection = selected;
        Shell shell = getShell();
        new NamedThread(() -> {
            SqlDataSource dataSource = new SqlDataSource(connection);
            String failure = null;
            try {
                dataSource.acquire();
            } catch (Exception e) {
                failure = e.getMessage();
            } finally {
                dataSource.release();
            }
            String message = failure == null ? "Connected to " + connection.describe(true) + "." : "Could not connect: " + failure;
            boolean ok = failure == null;
            WidgetUtils.runInUi(() -> {
                if (shell.isDisposed()) {
                    return;
                }
                if (ok) {
                    MessageDialogs.info(shell, "SQL Connection Manager", message);
                } else {
                    MessageDialogs.showError(shell, "SQL Connection Manager", message);
                }
            });
        }, "SQL connection test").start();
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        if (buttonId == IDialogConstants.OK_ID && selected != null && !readForm()) {
            return;
        }
        super.buttonPressed(buttonId);
    }

    /** The connection chosen when the dialog was closed, or null. */
    public SqlConnection getConnection() {
        return selected;
    }
}
