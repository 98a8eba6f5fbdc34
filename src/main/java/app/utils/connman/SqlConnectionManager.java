package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.security.AnyTypePermission;

import app.sharing.ConflictResolution;
import app.sharing.ItemType;
import app.utils.connman.lookup.ConnectionLookup;
import t3.utils.AppPaths;
import t3.utils.ai.credentials.SecretHolder;
import t3.veltavio.config.SqlConnectionInfo;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlDataSource;
import t3.veltavio.editor.SqlQueryEditor;

/**
 * The saved SQL connections (MariaDB, PostgreSQL and others), the source and target of the SQL
 * migrations: find, save, rename and delete them. Entries are kept as XML (their classes belong to
 * the SQL layer), in "sql-connections.xml" in the settings directory.
 */
public class SqlConnectionManager extends BinaryLoadTask implements ConnectionFileStore {

	private static SqlConnectionManager instance;

	private final Path file;
	/** Makes entries through their constructor, so each gets its sharing state; that state is not stored. */
	private final XStream xstream = new XStream(new PureJavaReflectionProvider());
	private final List<ClientSettings> connections = new ArrayList<>();
	private boolean loaded;
	/** The views of the SQL connections (My Resources) are told here when the file was written. */
	private final ConnectionManager.ConnectionList connectionTree = new ConnectionManager.ConnectionList();

	SqlConnectionManager(final Path file) {
		super("SQL connections", ItemType.SQL_CONNECTION, SqlConnection::new);
		this.file = file;
		xstream.addPermission(AnyTypePermission.ANY);
		for (String field : new String[] { "container", "uuid", "sharedUuid", "localUuid", "autoSave" }) {
			xstream.omitField(ConflictResolution.class, field);
		}
	}

	public static synchronized SqlConnectionManager getInstance() {
		if (instance == null) {
			final Path dir = AppPaths.getSettingsDirectory();
			if (dir == null) {
				throw new IllegalStateException("No writable settings directory for the SQL connections");
			}
			instance = new SqlConnectionManager(dir.resolve("sql-connections.xml"));
		}
		return instance;
	}

	/** The SQL connections as the explorer's repository. */
	public static BinaryLoadTask getRepository() {
		return getInstance();
	}

	/** This manager keeps the SQL connections of this installation in its file. */
	@Override
	public ConnectionFileStore getFileStore() {
		return this;
	}

	@Override
	public List<ClientSettings> getRootConnections() {
		return getConnections();
	}

	/** The SQL connections of the file in dir that has this manager's file name. */
	@Override
	public List<ClientSettings> loadAll(final Path dir) {
		return new SqlConnectionManager(dir.resolve(file.getFileName())).getConnections();
	}

	/** Writes the file in dir with the SQL entries among entries added (or replacing). */
	@Override
	public void createDefaults(final List<?> entries, final Path dir) throws IOException {
		final SqlConnectionManager target = new SqlConnectionManager(dir.resolve(file.getFileName()));
		target.load();
		for (Object e : entries) {
			if (e instanceof SqlConnectionInfo) {
				final ClientSettings c = (ClientSettings) e;
				target.connections.removeIf(x -> x.getUuid().equals(c.getUuid()));
				target.connections.add(c);
			}
		}
		target.write();
	}

	/**
	 * A SQL entry as the text a shared item carries: its settings as JSON. The password stays on
	 * this computer (it is kept encrypted for this installation), as do the sharing state and the
	 * SSH secrets.
	 */
	public static String toText(final SqlConnection entry) {
		return SHARED_FORM.toJson(entry);
	}

	/** A SQL entry from the text {@link #toText} wrote; it has no password. */
	public static SqlConnection fromText(final String json) {
		return SHARED_FORM.fromJson(json, SqlConnection.class);
	}

	private static final Gson SHARED_FORM = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(final FieldAttributes f) {
			return f.getDeclaringClass() == ConflictResolution.class || f.getDeclaredClass() == SecretHolder.class;
		}

		@Override
		public boolean shouldSkipClass(final Class<?> c) {
			return false;
		}
	}).create();

	@SuppressWarnings("unchecked")
	private synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (Files.isRegularFile(file)) {
			try {
				connections.addAll((List<ClientSettings>) xstream.fromXML(Files.readString(file, StandardCharsets.UTF_8)));
			} catch (IOException | RuntimeException e) {
				Logger.error(e, "Cannot read the saved SQL connections from {}", file);
			}
		}
	}

	private synchronized void write() throws IOException {
		Files.createDirectories(file.getParent());
		final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		Files.writeString(tmp, xstream.toXML(new ArrayList<>(connections)), StandardCharsets.UTF_8);
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		connectionTree.refresh();
	}

	public ConnectionManager.ConnectionList getConnectionTree() {
		return connectionTree;
	}

	/** The saved SQL connections. */
	public synchronized List<ClientSettings> getConnections() {
		load();
		return new ArrayList<>(connections);
	}

	/** The saved entry with this id, or null; callers cast it to the SQL connection type. */
	public synchronized Object findById(final UUID id) {
		load();
		return connections.stream().filter(c -> c.getUuid().equals(id)).findFirst().orElse(null);
	}

	public Object find(final UUID id) {
		return findById(id);
	}

	public Object findConnection(final UUID id) {
		return findById(id);
	}

	/** Saves (adds or replaces) an entry; false when it could not be written. */
	public synchronized boolean store(final Object entry) {
		load();
		final ClientSettings c = (ClientSettings) entry;
		connections.removeIf(e -> e.getUuid().equals(c.getUuid()));
		connections.add(c);
		try {
			write();
			return true;
		} catch (IOException e) {
			Logger.error(e, "Cannot save SQL connection {}", c.getDisplayName());
			return false;
		}
	}

	/** Deletes the entries after the user confirmed. */
	public synchronized boolean deleteConnections(final List<? extends ClientSettings> entries, final Shell shell) {
		if (!confirm(entries, shell, "Delete")) {
			return false;
		}
		load();
		entries.forEach(e -> connections.removeIf(c -> c.getUuid().equals(e.getUuid())));
		try {
			write();
			return true;
		} catch (IOException e) {
			Logger.error(e, "Cannot delete SQL connections");
			return false;
		}
	}

	/** Asks for a new name, not taken by another of names. */
	public boolean renameConnection(final ClientSettings entry, final List<? extends ClientSettings> names) {
		final InputDialog dialog = new InputDialog(getDefaultTarget(), "Rename SQL Connection", "New name:", entry.getName(),
				text -> text.isBlank() ? "The name must not be empty"
						: names.stream().anyMatch(n -> !n.getUuid().equals(entry.getUuid()) && n.getName().equals(text))
								? "A connection with this name exists" : null);
		if (dialog.open() != Window.OK) {
			return false;
		}
		entry.setName(dialog.getValue().trim());
		return store(entry);
	}

	/**
	 * Why a connection cannot be used as a migration source: empty when it can. A saved entry
	 * without a user name needs the credentials first.
	 */
	public List<String> getRestrictions(final UUID id) {
		final ClientSettings c = (ClientSettings) findById(id);
		final List<String> restrictions = new ArrayList<>();
		if (c == null) {
			restrictions.add("The connection is no longer saved.");
		} else if (c.requiresUserAuth()) {
			restrictions.add("Enter the credentials of " + c.getDisplayName() + " before it is used.");
		}
		return restrictions;
	}

	/** A new SQL entry starts blank in the SQL connection dialog, so there is no default entry. */
	public ConnectionLookup getLookup() {
		return new ConnectionLookup(this::getConnections, () -> null);
	}

	public Shell getDefaultTarget() {
		return ConnectionManager.getInstance().getDefaultTarget();
	}

	/** Opens the SQL Connection Manager with nothing chosen; see {@link #openEditorFor}. */
	public SqlQueryEditor openEditor(final Shell shell) {
		return openEditorFor(shell, EditorOrigin.OTHER);
	}

	/**
	 * Opens the SQL Connection Manager over shell and waits until it is closed; the returned
	 * dialog tells the connection chosen there. origin is where the user opened it from.
	 */
	public SqlQueryEditor openEditorFor(final Shell shell, final EditorOrigin origin) {
		Logger.info("Opening the SQL connection manager ({})", origin);
		final SqlQueryEditor editor = new SqlQueryEditor(shell);
		editor.open();
		return editor;
	}

	/** As {@link #openConnectionDialogWith}, showing a failed connect to the user. */
	public SqlConnection openConnectionDialog(final Shell shell, final Consumer<? super SqlConnection> onChosen,
			final boolean showSelected, final boolean connect, final SqlConnection selected, final EditorOrigin origin) {
		return openConnectionDialogWith(shell, onChosen, showSelected, connect, selected, origin, false);
	}

	/**
	 * Opens the SQL Connection Manager, where SQL connections are created, changed, tried and
	 * deleted; returns the connection chosen when it was closed with OK, else null.
	 *
	 * @param onChosen gets the chosen connection; null when nobody waits for it
	 * @param showSelected open with selected chosen (if it is saved), so its settings show; else
	 *        nothing is chosen
	 * @param connect open a session on the chosen connection afterwards, with progress
	 * @param origin where the user opened the manager from
	 * @param silent a failed connect is only logged, not shown
	 */
	public SqlConnection openConnectionDialogWith(final Shell shell, final Consumer<? super SqlConnection> onChosen,
			final boolean showSelected, final boolean connect, final SqlConnection selected, final EditorOrigin origin,
			final boolean silent) {
		Logger.info("Opening the SQL connection manager ({})", origin);
		final SqlQueryEditor editor = new SqlQueryEditor(shell, showSelected ? selected : null);
		if (editor.open() != Window.OK || editor.getConnection() == null) {
			return null;
		}
		final SqlConnection chosen = editor.getConnection();
		if (onChosen != null) {
			onChosen.accept(chosen);
		}
		if (connect) {
			final ConnectionProgressHandler progress = new ConnectionProgressHandler(shell);
			progress.setCallback(this::onConnectionAborted);
			progress.setConnection(chosen);
			final ListenableFuture<SqlConnection> future = connect(chosen, ConnectSource.CONNECT, progress);
			Futures.addCallback(future, new FutureCallback<SqlConnection>() {
				@Override
				public void onSuccess(final SqlConnection connection) {
					Logger.info("Connected to SQL connection {}", chosen.getDisplayName());
				}

				@Override
				public void onFailure(final Throwable t) {
					if (t instanceof CancellationException) {
						return;
					}
					Logger.warn(t, "Cannot connect to SQL connection {}", chosen.getDisplayName());
					if (!silent) {
						shell.getDisplay().asyncExec(() -> {
							if (!shell.isDisposed()) {
								MessageDialog.openError(shell, "Error Connecting", String.valueOf(t.getMessage()));
							}
						});
					}
				}
			}, MoreExecutors.directExecutor());
		}
		return chosen;
	}

	/** Opens the SQL Connection Manager with the saved connection id chosen, to change it. */
	public void editConnection(final UUID id, final Shell shell) {
		final Object saved = findById(id);
		if (!(saved instanceof SqlConnection)) {
			MessageDialog.openError(shell, "Edit SQL Connection", "The connection no longer exists.");
			return;
		}
		openConnectionDialog(shell, null, true, false, (SqlConnection) saved, EditorOrigin.MY_RESOURCES);
	}

	/**
	 * Opens a session on the SQL server of entry in the background, to check that it can be
	 * reached with the saved settings; the session is closed again, the migrations open their own.
	 * The future gets the entry, or fails with the reason; it is cancelled when the user aborts in
	 * progress. source tells where the user started the connect.
	 */
	public ListenableFuture<SqlConnection> connect(final SqlConnectionInfo entry, final ConnectSource source,
			final ConnectionProgressHandler progress) {
		final SqlConnection connection = (SqlConnection) entry;
		final SettableFuture<SqlConnection> result = SettableFuture.create();
		Logger.info("Connecting to SQL connection {} ({})", connection.describe(true), source);
		progress.started();
		final Thread worker = new Thread(() -> {
			final SqlDataSource dataSource = new SqlDataSource(connection);
			try {
				dataSource.acquire();
				if (progress.isCancelled()) {
					result.cancel(false);
				} else {
					result.set(connection);
				}
			} catch (InterruptedException e) {
				result.cancel(false);
			} catch (Exception e) {
				result.setException(e);
			} finally {
				dataSource.release();
				progress.finished();
			}
		}, "SQL connect " + connection.getDisplayName());
		worker.setDaemon(true);
		worker.start();
		return result;
	}

	/** Tells about an aborted connect of an entry; the connect itself is stopped by its progress. */
	public void onConnectionAborted(final Object connection) {
		Logger.info("Connect to {} aborted", connection instanceof ClientSettings ? ((ClientSettings) connection).getDisplayName() : connection);
	}
}
