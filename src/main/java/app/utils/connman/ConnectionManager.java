package app.utils.connman;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.sharing.ItemType;
import app.utils.connman.lookup.ConnectionLookup;
import t3.utils.accel.ActionCategory;
import t3.utils.accel.ActionIds;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.socket.ConnectionPool;

/**
 * The connection manager: the saved connections (create, edit, rename, delete), the connections
 * that are open, and connecting and disconnecting, asking the user for passwords that are not
 * stored. One instance serves the application.
 */
public class ConnectionManager extends BinaryLoadTask {

	/** The actions a connection can be bound to for quick connect. */
	public static final List<ActionIds> QUICK_CONNECT_ACTIONS = Collections.unmodifiableList(Arrays
			.stream(ActionIds.values()).filter(a -> a.getCategory() == ActionCategory.QUICK_CONNECT).collect(Collectors.toList()));

	/** The actions the manager can tell targets for. */
	public static final Set<ActionIds> SUPPORTED_ACTIONS = Set.copyOf(QUICK_CONNECT_ACTIONS);

	private static ConnectionManager instance;

	private final ConnectionStore store;
	private final List<Connection3> active = new CopyOnWriteArrayList<>();
	/** Connections a reconnect replaced, by their replacement: the tabs opened on one use it until the replacement closes. */
	private final Map<MongoConnection, MongoConnection> replaced = new ConcurrentHashMap<>();
	private final ListeningExecutorService executor = MoreExecutors
			.listeningDecorator(Executors.newCachedThreadPool(r -> {
				final Thread t = new Thread(r, "Connection manager");
				t.setDaemon(true);
				return t;
			}));
	private final ConnectionList connectionTree = new ConnectionList();

	/** A manager for the connections saved in store. */
	public ConnectionManager(final ConnectionStore store) {
		super("connections", ItemType.MONGODB_CONNECTION, Connection3::new);
		this.store = store;
	}

	/** The application's manager, over the default store. */
	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager(ConnectionStore.getDefault());
		}
		return instance;
	}

	/** The saved MongoDB connections as the explorer's repository. */
	public static BinaryLoadTask getRepository() {
		return getInstance();
	}

	/** The connections file of this installation; local repository folders keep one of their own. */
	@Override
	public ConnectionFileStore getFileStore() {
		return store;
	}

	// =====================================================================================
	// saved connections

	public ConnectionStore getConnectionInfoRepository() {
		return store;
	}

	public ConnectionRegistry getRegistry() {
		return new ConnectionRegistry(this);
	}

	public ConnectionLookup getLookup() {
		return new ConnectionLookup(this::getConnections, Connection3::new);
	}

	/** Names server addresses in connection strings shown to the user. */
	public HostResolver getResolver() {
		return new HostResolver();
	}

	/** Notified whenever the saved connections change. */
	public ConnectionList getConnectionTree() {
		return connectionTree;
	}

	/** The saved connections (copies; change them with store). */
	public List<Connection3> getConnections() {
		return store.getAll();
	}

	/** How many connections the recent connections menu offers. */
	static final int RECENT_LIMIT = 10;

	/** The saved connections used most recently, the latest first. */
	public List<Connection3> getRecentConnections() {
		return store.getAll().stream().filter(c -> c.getLastAccessed() != null)
				.sorted((a, b) -> b.getLastAccessed().compareTo(a.getLastAccessed())).limit(RECENT_LIMIT)
				.collect(Collectors.toList());
	}

	/** The saved connection with this id, or null. */
	public Connection3 findById(final UUID id) {
		return id == null ? null : store.find(id).orElse(null);
	}

	public Connection3 getById(final UUID id) {
		return findById(id);
	}

	public Connection3 get(final UUID id) {
		return findById(id);
	}

	public Connection3 find(final UUID id) {
		return findById(id);
	}

	public Connection3 getConnection(final UUID id) {
		return findById(id);
	}

	public Connection3 findConnection(final UUID id) {
		return findById(id);
	}

	public Connection3 getConnectionInfo(final UUID id) {
		return findById(id);
	}

	public boolean contains(final UUID id) {
		return findById(id) != null;
	}

	/** Saves (adds or replaces) a connection; false when it could not be written. */
	public boolean store(final Connection3 connection) {
		try {
			store.save(connection);
			connectionTree.refresh();
			return true;
		} catch (IOException e) {
			Logger.error(e, "Cannot save connection {}", connection.getDisplayName());
			return false;
		}
	}

	/** Deletes the connections after the user confirmed; false when cancelled or not all could be deleted. */
	public boolean deleteConnections(final List<? extends ClientSettings> entries, final Shell shell) {
		if (entries.isEmpty()) {
			return false;
		}
		final String names = entries.stream().map(ClientSettings::getDisplayName).collect(Collectors.joining("\n"));
		if (!MessageDialog.openConfirm(shell, "Delete Connection", "Delete these connections?\n\n" + names)) {
			return false;
		}
		boolean all = true;
		for (ClientSettings e : entries) {
			try {
				store.delete(e.getUuid());
			} catch (IOException ex) {
				Logger.error(ex, "Cannot delete connection {}", e.getDisplayName());
				all = false;
			}
		}
		connectionTree.refresh();
		return all;
	}

	/** Asks for a new name; the name must not be taken by another of names. */
	public boolean renameConnection(final ClientSettings entry, final List<? extends ClientSettings> names) {
		final Shell shell = getDefaultTarget();
		final InputDialog dialog = new InputDialog(shell, "Rename Connection", "New name:", entry.getName(), text -> {
			if (text.isBlank()) {
				return "The name must not be empty";
			}
			return names.stream().anyMatch(n -> !n.getUuid().equals(entry.getUuid()) && n.getName().equals(text))
					? "A connection with this name exists" : null;
		});
		if (dialog.open() != Window.OK) {
			return false;
		}
		final Connection3 saved = findById(entry.getUuid());
		if (saved == null) {
			return false;
		}
		saved.setName(dialog.getValue().trim());
		return store(saved);
	}

	/** The window dialogs of the manager open over. */
	public Shell getDefaultTarget() {
		final Display display = Display.getDefault();
		final Shell active = display.getActiveShell();
		return active != null ? active : display.getShells().length > 0 ? display.getShells()[0] : null;
	}

	/** Opens the connection editor for a saved connection. */
	public void editConnection(final UUID id, final Shell shell) {
		final Connection3 saved = findById(id);
		if (saved == null) {
			MessageDialog.openError(shell, "Edit Connection", "The connection no longer exists.");
			return;
		}
		final ConnectionForm form = new ConnectionForm(shell, saved);
		if (form.open() == Window.OK) {
			store(form.getConnection());
		}
	}

	/** The connections bound to a quick connect action (their ids). */
	public List<UUID> getActionTargets(final ActionIds action) {
		return store.getAll().stream().filter(c -> c.getQuickConnectActionName().equals(action.name())).map(Connection::getId)
				.collect(Collectors.toList());
	}

	// =====================================================================================
	// connecting

	public ConnectionPool getConnectionFactory() {
		return ConnectionPool.getInstance();
	}

	public ConnectionRequest createConnectionRequest(final Shell shell) {
		return new ConnectionRequest(shell);
	}

	/** The connections open now. */
	public List<MongoConnection> getActiveConnections() {
		return new ArrayList<>(active);
	}

	/**
	 * Settings ready to connect with: a copy of profile whose missing secret the user typed in;
	 * null when the user cancelled.
	 */
	public ConnectionInfo resolveConnectionInfo(final ConnectionInfo profile, final Shell shell) {
		return authenticate(profile.copy(), shell, false);
	}

	/**
	 * A copy of connection with the secret its authentication needs: the stored one, or one the
	 * user types in (always asked when force is set). Null when the user cancelled.
	 */
	public Connection3 authenticate(final Connection3 connection, final Shell shell, final boolean force) {
		if (connection == null) {
			return null;
		}
		final Connection3 copy = connection.copy();
		if (copy.getAuthMechanism().requiresPassword() && (force || !copy.hasPassword())) {
			final char[] secret = CredentialPrompt.ask(shell, "Authentication",
					(copy.getAuthMechanism() == AuthMechanism.MONGODB_AWS ? "Secret access key" : "Password") + " of "
							+ copy.getUserName() + " for " + copy.getDisplayName() + ":");
			if (secret == null) {
				return null;
			}
			copy.setPassword(secret);
			Arrays.fill(secret, '\0');
		}
		return copy;
	}

	/**
	 * Connects in the background, asking for a missing password first; the future gets the open
	 * connection, or null when the user cancelled.
	 */
	public ListenableFuture<MongoConnection> connect(final ConnectionInfo profile, final ConnectSource source,
			final ConnectionRequest request, final ReplicaQuery member) {
		final Shell shell = request == null ? null : request.getShell();
		final ConnectionInfo resolved = shell == null ? profile : resolveConnectionInfo(profile, shell);
		if (resolved == null) {
			return Futures.immediateFuture(null);
		}
		Logger.info("Connecting to {} ({})", resolved.getDisplayName(), source);
		return executor.submit(() -> open(resolved, request, member));
	}

	/** Connects without asking anything; a missing password makes the connect fail. */
	public ListenableFuture<MongoConnection> connectSilently(final ConnectionInfo profile, final ConnectSource source,
			final ConnectionRequest request) {
		if (profile == null) {
			return Futures.immediateFailedFuture(new ConnectionException("No such connection"));
		}
		Logger.info("Connecting to {} ({})", profile.getDisplayName(), source);
		return executor.submit(() -> open(profile, request, null));
	}

	/** Connects to the saved connection with this id, asking for a missing password. */
	public ListenableFuture<MongoConnection> connectInteractively(final UUID id, final Shell shell, final ConnectSource source) {
		final Connection3 saved = findById(id);
		if (saved == null) {
			return Futures.immediateFailedFuture(new ConnectionException("The connection no longer exists"));
		}
		return connect(saved, source, createConnectionRequest(shell), null);
	}

	/**
	 * A connection for a provider: opened in the background, with failures also told to logger.
	 */
	public ListenableFuture<Connection> request(final ConnectionInfo info, final ConnectSource source,
			final ConnectionLogger logger) {
		return executor.submit(() -> {
			logger.startAction("Connecting to " + info.getDisplayName());
			try {
				final Connection c = open(info, null, null);
				logger.finishAction("Connecting to " + info.getDisplayName(), true, false);
				return c;
			} catch (ConnectionFailure e) {
				logger.logError(e.getMessage(), false, e, false);
				throw e;
			}
		});
	}

	private MongoConnection open(final ConnectionInfo info, final ProgressTask task, final ReplicaQuery member)
			throws ConnectionFailure {
		final Connection3 live = (Connection3) getConnectionFactory().createConnection(info, task, member);
		if (live == null) {
			return null;
		}
		if (task != null && task.isCancelled()) {
			live.close();
			return null;
		}
		active.add(live);
		recordAccess(info);
		return live;
	}

	/** Notes the time of the connect on the saved entry (not on the copy, which may hold a typed password). */
	private void recordAccess(final ConnectionInfo info) {
		final Connection3 saved = findById(info.getId());
		if (saved != null) {
			saved.setLastAccessed(java.time.Instant.now());
			store(saved);
		}
	}

	/** Closes and forgets an open connection. */
	public void closeConnection(final MongoConnection connection) {
		if (connection == null) {
			return;
		}
		active.remove(connection);
		getConnectionFactory().close(connection);
		closeConnection(replaced.remove(connection));
	}

	public void disconnectAll() {
		new ArrayList<>(active).forEach(this::closeConnection);
	}

	/**
	 * Opens the connection again with its saved settings; callback gets the old and the new one (null on failure).
	 * The old one stays open for the tabs opened on it and is closed with the new one.
	 */
	public void reconnect(final MongoConnection connection, final ProgressTask task,
			final BiConsumer<MongoConnection, MongoConnection> callback) {
		reconnectThen(connection, task, callback, null);
	}

	public void reconnectThen(final MongoConnection connection, final ProgressTask task,
			final BiConsumer<MongoConnection, MongoConnection> callback, final Runnable after) {
		executor.submit(() -> {
			MongoConnection fresh = null;
			try {
				final Connection3 saved = findById(connection.getId());
				fresh = open(saved != null ? saved : connection.getSettings(), task, null);
				if (fresh != null) {
					replaced.put(fresh, connection);
				}
			} catch (ConnectionFailure e) {
				Logger.error(e, "Reconnect to {} failed", connection.getDisplayName());
			}
			callback.accept(connection, fresh);
			if (after != null) {
				after.run();
			}
		});
	}

	// =====================================================================================
	// dialogs

	/**
	 * Opens the connection manager; returns the connection the user connected to, or null.
	 *
	 * @param openConnections finds an open connection by id, so connecting to it again shows it
	 * @param allowNew whether new connections may be created
	 * @param selected the connection to select first; null for none
	 * @param showDetails open the editor of selected right away
	 */
	public MongoConnection showConnectDialog(final Shell shell, final Function<UUID, MongoConnection> openConnections,
			final boolean allowNew, final ConnectionInfo selected, final boolean showDetails) {
		final ConnectionDialog dialog = new ConnectionDialog(shell);
		dialog.setManager(this);
		dialog.setAllowNew(allowNew);
		dialog.setSelection(selected, showDetails);
		if (dialog.open() != Window.OK || dialog.getChosen() == null) {
			return null;
		}
		final Connection3 chosen = dialog.getChosen();
		final MongoConnection already = openConnections == null ? null : openConnections.apply(chosen.getId());
		if (already != null) {
			return already;
		}
		final ConnectionInfo resolved = resolveConnectionInfo(chosen, shell);
		if (resolved == null) {
			return null;
		}
		try {
			return open(resolved, null, null);
		} catch (ConnectionFailure e) {
			MessageDialog.openError(shell, "Error Connecting", e.getMessage());
			return null;
		}
	}

	/** Lets the user choose a saved connection; null when cancelled. */
	public Connection3 pickConnection(final Shell shell) {
		final ConnectionDialog dialog = new ConnectionDialog(shell);
		dialog.setManager(this);
		dialog.setAllowNew(false);
		return dialog.open() == Window.OK ? dialog.getChosen() : null;
	}

	/** Notifies views of the saved connections that they changed. */
	public static final class ConnectionList {
		private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

		public void addListener(final Runnable listener) {
			listeners.add(listener);
		}

		public void removeListener(final Runnable listener) {
			listeners.remove(listener);
		}

		/** Tells every view to show the saved connections again. */
		public void refresh() {
			listeners.forEach(Runnable::run);
		}
	}

	/** Stops the background threads (at shutdown). */
	public void shutdown() {
		disconnectAll();
		executor.shutdown();
	}
}
