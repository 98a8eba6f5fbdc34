package app.utils.connman;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.describe.ConnectionDescriptions;
import t3.utils.accel.ActionIds;
import t3.utils.table.ColumnSorter;
import t3.utils.table.ExportSink;
import t3.utils.connman.socket.ConnectionPool;

/**
 * The connection manager window: the saved connections with their server, security, last use and
 * quick connect key; New, Edit, Delete, Test and Connect. Connect closes the window with the
 * chosen connection ({@link #getChosen}), which the caller opens.
 */
public class ConnectionDialog extends TitleAreaDialog {

	private static final int NEW_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int EDIT_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 3;
	private static final int TEST_ID = IDialogConstants.CLIENT_ID + 4;

	private ConnectionManager manager;
	private boolean allowNew = true;
	private ConnectionInfo initial;
	private boolean editInitial;
	private String header = "Connection Manager";
	private String subtitle = "Choose a connection, or create a new one.";
	private ConnectOptions options = ConnectOptions.create(false);
	private TableViewer table;
	private ListViewer servers;
	private Connection3 chosen;
	/** Saved connections change on any thread (a connect notes its time); the table is redrawn on the UI thread. */
	private final Runnable refresher = () -> {
		if (table != null && !table.getTable().isDisposed()) {
			table.getTable().getDisplay().asyncExec(this::reload);
		}
	};

	public ConnectionDialog(final Shell shell) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	void setManager(final ConnectionManager manager) {
		this.manager = manager;
	}

	void setAllowNew(final boolean allowNew) {
		this.allowNew = allowNew;
	}

	/** Selects a connection when the window opens, and opens its editor when edit is set. */
	void setSelection(final ConnectionInfo connection, final boolean edit) {
		this.initial = connection;
		this.editInitial = edit;
	}

	/** The title and the line under it. */
	public void setHeader(final String title, final String subtitle) {
		this.header = title;
		this.subtitle = subtitle;
	}

	/** Options applied to the connection the user connects to. */
	public void setOptions(final ConnectOptions options) {
		this.options = options;
	}

	/** The connection chosen with Connect, with the dialog's options applied; null otherwise. */
	public Connection3 getChosen() {
		return chosen;
	}

	private ConnectionManager manager() {
		return manager != null ? manager : ConnectionManager.getInstance();
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(header);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitle(header);
		setMessage(subtitle);
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		table = new TableViewer(body, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.getTable().setHeaderVisible(true);
		final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = 260;
		tableData.widthHint = 720;
		table.getTable().setLayoutData(tableData);
		table.setContentProvider(ArrayContentProvider.getInstance());
		final Set<UUID> open = manager().getActiveConnections().stream().map(Connection::getId).collect(Collectors.toSet());
		final ConnectionHighlighter highlighter = new ConnectionHighlighter(() -> open);
		for (ConnectionColumn column : ConnectionColumn.values()) {
			final TableViewerColumn c = new TableViewerColumn(table, SWT.NONE);
			c.getColumn().setText(title(column));
			c.getColumn().setWidth(column == ConnectionColumn.NAME || column == ConnectionColumn.SERVER ? 180 : 120);
			c.setLabelProvider(column == ConnectionColumn.NAME ? new ConnectionLabelProvider(highlighter) : new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					return cell((Connection3) element, column);
				}
			});
		}
		// A click on a column's header sorts the connections by it; another click, the other way.
		new ColumnSorter(table, new ExportSink() {
			@Override
			public boolean isSortable(final Integer columnIndex) {
				return columnIndex != null && columnIndex >= 0 && columnIndex < ConnectionColumn.QUICK_CONNECT_SHORTCUT.ordinal();
			}

			@Override
			public int compare(final Integer columnIndex, final Object row1, final Object row2) {
				final ConnectionColumn column = ConnectionColumn.values()[columnIndex];
				final Connection3 first = (Connection3) row1;
				final Connection3 second = (Connection3) row2;
				return column == ConnectionColumn.LAST_ACCESSED
						? Comparator.nullsFirst(Comparator.<Instant>naturalOrder()).compare(first.getLastAccessed(), second.getLastAccessed())
						: String.CASE_INSENSITIVE_ORDER.compare(cell(first, column), cell(second, column));
			}
		});
		table.addDoubleClickListener(e -> buttonPressed(IDialogConstants.OK_ID));

		servers = new ListViewer(body, SWT.BORDER | SWT.V_SCROLL);
		final GridData serversData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		serversData.heightHint = 50;
		servers.getList().setLayoutData(serversData);
		servers.setContentProvider(ArrayContentProvider.getInstance());
		servers.setLabelProvider(new ServerLabelProvider(this));

		manager().getConnectionTree().addListener(refresher);
		area.addDisposeListener(e -> manager().getConnectionTree().removeListener(refresher));
		reload();
		if (initial != null) {
			((List<?>) table.getInput()).stream().filter(c -> ((Connection) c).getId().equals(initial.getId())).findFirst()
					.ifPresent(c -> table.setSelection(new StructuredSelection(c), true));
		}
		return area;
	}

	private static String title(final ConnectionColumn column) {
		switch (column) {
		case NAME:
			return "Name";
		case SERVER:
			return "Server";
		case SECURITY:
			return "Security";
		case LAST_ACCESSED:
			return "Last Accessed";
		default:
			return "Quick Connect";
		}
	}

	/** The text of a cell. */
	static String cell(final Connection3 c, final ConnectionColumn column) {
		switch (column) {
		case NAME:
			return c.getDisplayName();
		case SERVER:
			return c.getServerAddress();
		case SECURITY:
			return ConnectionDescriptions.describe(c);
		case LAST_ACCESSED:
			return c.getLastAccessed() == null ? "" : ClientSettings.formatTimestamp(c.getLastAccessed());
		default:
			final String action = c.getQuickConnectActionName();
			return action.isEmpty() ? "" : ActionIds.valueOf(action).formatFirstKeyCombination();
		}
	}

	private void reload() {
		if (table != null && !table.getTable().isDisposed()) {
			table.setInput(manager().getConnections());
		}
	}

	@Override
	public void create() {
		super.create();
		if (editInitial && initial != null) {
			getShell().getDisplay().asyncExec(() -> buttonPressed(EDIT_ID));
		}
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		final Button newButton = createButton(parent, NEW_ID, "&New...", false);
		newButton.setEnabled(allowNew);
		createButton(parent, EDIT_ID, "&Edit...", false);
		createButton(parent, DELETE_ID, "&Delete", false);
		createButton(parent, TEST_ID, "&Test", false);
		createButton(parent, IDialogConstants.OK_ID, "&Connect", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private List<Connection3> selected() {
		final IStructuredSelection s = table.getStructuredSelection();
		return ((List<?>) s.toList()).stream().map(o -> (Connection3) o).collect(Collectors.toList());
	}

	@Override
	protected void buttonPressed(final int id) {
		final List<Connection3> selection = selected();
		if (id == NEW_ID) {
			final ConnectionForm form = new ConnectionForm(getShell(), new Connection3());
			if (form.open() == Window.OK) {
				manager().store(form.getConnection());
			}
		} else if (id == EDIT_ID && selection.size() == 1) {
			manager().editConnection(selection.get(0).getId(), getShell());
		} else if (id == DELETE_ID && !selection.isEmpty()) {
			manager().deleteConnections(selection, getShell());
		} else if (id == TEST_ID && selection.size() == 1) {
			test(selection.get(0));
		} else if (id == IDialogConstants.OK_ID) {
			if (selection.size() != 1) {
				setErrorMessage("Choose one connection.");
				return;
			}
			chosen = selection.get(0);
			if (options.isReadOnlyLock()) {
				chosen.setReadOnly(true);
			}
			super.buttonPressed(id);
		} else {
			super.buttonPressed(id);
		}
	}

	/** Connects to the server(s), shows them, and disconnects again. */
	private void test(final Connection3 saved) {
		final Connection3 settings = manager().authenticate(saved, getShell(), false);
		if (settings == null) {
			return;
		}
		try {
			final Connection3 live = ConnectionPool.getInstance().connect(settings);
			try {
				servers.setInput(live.getServers());
				setErrorMessage(null);
				setMessage("Connected to " + live.getServerAddress() + ", MongoDB " + live.getServerVersionText() + ".");
			} finally {
				live.close();
			}
		} catch (ConnectionFailure | RuntimeException e) {
			servers.setInput(List.of());
			setErrorMessage(e.getMessage());
			MessageDialog.openError(getShell(), "Test Connection", e.getMessage());
		}
	}
}
