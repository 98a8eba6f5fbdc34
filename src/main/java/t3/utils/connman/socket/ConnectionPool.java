package t3.utils.connman.socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.connection.ClusterConnectionMode;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionErrors;
import app.utils.connman.ConnectionFailure;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.MongoConnection;
import app.utils.connman.ProgressTask;
import app.utils.connman.ReadPreferenceMode;
import app.utils.connman.ReplicaConnectionException;
import app.utils.connman.kerberos.KerberosSubjects;
import app.utils.tls.SslSocketFactoryBuilder;
import t3.common.oidc.OidcAuthenticator;
import app.utils.tls.StageNode;
import app.utils.tls.TrustStoreSource;
import t3.utils.connman.preference.ReadPreferenceResolver;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshProxyTunnel;
import t3.utils.ssh.SshTunnelFactory;

/**
 * Opens connections: builds a driver client from a connection's settings (servers,
 * authentication, TLS, SSH or SOCKS proxy, options), checks that the server answers, and hands
 * back a live copy of the settings holding the client. It also keeps the clients it opened so they
 * can be closed, and the attempts in progress so one connection is not opened twice at once.
 */
public final class ConnectionPool {

	/** How long a connect waits for a server before it gives up. */
	static final int CONNECT_TIMEOUT_MS = 10_000;

	private static final ConnectionPool INSTANCE = new ConnectionPool();

	/** Live connections by identity, so close(connection) finds what this pool opened. */
	private final Map<Connection, Boolean> open = new ConcurrentHashMap<>();

	/** Ids of connections whose connect is under way. */
	private final Map<UUID, ProgressTask> pending = new ConcurrentHashMap<>();

	private ConnectionPool() {
	}

	public static ConnectionPool getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens a new live connection with these settings. The settings object itself is not changed.
	 *
	 * @throws ConnectionFailure when the client cannot be built or the server does not answer
	 */
	public Connection3 connect(final Connection settings) throws ConnectionFailure {
		final Connection3 live = settings.copy();
		final Object tunnelOwner = new Object();
		SshTunnelFactory ssh = null;
		MongoClient client = null;
		try {
			final MongoClientSettings.Builder b = MongoClientSettings.builder();
			applyServers(live, b);
			applyCredential(live, b);
			applyTls(live, b);
			if (live.isSshTunnelEnabled()) {
				ssh = SshTunnelFactory.of(live.getConnectionConfig());
				final SshProxyTunnel t = ssh.openTunnel(tunnelOwner);
				b.applyToSocketSettings(s -> s.applyToProxySettings(p -> p.host(t.getLocalHost()).port(t.getLocalPort())));
			} else if (!live.getProxyHost().isEmpty()) {
				b.applyToSocketSettings(s -> s.applyToProxySettings(p -> p.host(live.getProxyHost()).port(live.getProxyPort())));
			}
			b.applyToSocketSettings(s -> s.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS));
			b.applyToClusterSettings(c -> c.serverSelectionTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS));
			b.readPreference(ReadPreferenceMode.fromUriString(live.getReadPreference()).toReadPreference());
			if (live.getWriteConcern() != null) {
				b.writeConcern(live.getWriteConcern());
			}
			b.retryWrites(live.isRetryWrites());
			if (!live.getAppName().isEmpty()) {
				b.applicationName(live.getAppName());
			}
			client = MongoClients.create(b.build());
			// The driver connects lazily; a ping makes a wrong address or login fail here.
			client.getDatabase(live.getAuthDatabase()).runCommand(new Document("ping", 1));
		} catch (SshException | StageNode | RuntimeException e) {
			if (client != null) {
				client.close();
			}
			if (ssh != null) {
				ssh.closeTunnel(tunnelOwner);
			}
			throw new ConnectionFailure("Cannot connect to " + live.getDisplayName(true) + ": " + e.getMessage(), e);
		}
		final SshTunnelFactory sshToClose = ssh;
		live.attachClient(client, () -> {
			open.remove(live);
			if (sshToClose != null) {
				sshToClose.closeTunnel(tunnelOwner);
			}
		});
		open.put(live, Boolean.TRUE);
		Logger.info("Connected to {}", live);
		return live;
	}

	/**
	 * Connects and reports a failure to errors instead of throwing; returns null then.
	 */
	public Connection connect(final ConnectionInfo info, final ConnectionErrors errors) {
		try {
			return connect(info);
		} catch (ConnectionFailure e) {
			errors.addError(e);
			return null;
		}
	}

	/**
	 * Opens a connection for the connection controller. With a replica query it opens a direct
	 * connection to that member only. The task's cancel flag is checked before the (slow) open.
	 *
	 * @return null when the task was cancelled before the open started
	 */
	public MongoConnection createConnection(final ConnectionInfo info, final ProgressTask task, final ReplicaQuery member)
			throws ConnectionFailure {
		if (pending.putIfAbsent(info.getId(), task == null ? new ProgressTask() : task) != null) {
			throw new ConnectionFailure("A connect to " + info.getDisplayName() + " is already under way", null);
		}
		try {
			if (task != null && task.isCancelled()) {
				return null;
			}
			if (task != null) {
				task.setMessage("Connecting to " + info.getDisplayName());
			}
			if (member == null) {
				return connect(info);
			}
			final Connection3 settings = info.copy();
			settings.setHostAndPort(member.getHost(), member.getPort());
			try {
				return connect(settings);
			} catch (ConnectionFailure e) {
				throw new ReplicaConnectionException("Cannot connect to replica set member " + member.getDisplayName() + ": "
						+ e.getCause().getMessage(), e);
			}
		} catch (ConnectionFailure e) {
			if (task instanceof t3.utils.progress.ProgressTask shown) {
				shown.fail("Connecting to " + info.getDisplayName() + " failed:", e);
			}
			throw e;
		} finally {
			pending.remove(info.getId());
			// The connect step is over: its entry in the operations pane ends (a failure above counts first).
			if (task instanceof t3.utils.progress.ProgressTask shown) {
				shown.complete();
			}
		}
	}

	/** Forgets the connects under way, cancelling them, before everything is reconnected. */
	public void clearPending() {
		pending.values().forEach(ProgressTask::cancel);
		pending.clear();
	}

	/** Closes a connection this pool opened; anything else is closed directly. */
	public void close(final Connection connection) {
		if (connection != null) {
			connection.close();
		}
	}

	/** Closes every connection this pool opened. */
	public void closeAll() {
		new ArrayList<>(open.keySet()).forEach(Connection::close);
	}

	/** The number of connections open now. */
	public int getOpenCount() {
		return open.size();
	}

	/** The read preference a shell must set for this connection; empty for the default. */
	public static Optional<ReadPreferenceMode> getReadPreferenceMode(final Connection3 connection) {
		return ReadPreferenceResolver.resolve(connection);
	}

	/** The collections and views of a database with their kind and options. */
	public List<t3.utils.connman.socket.ConnectionInfo> listCollections(final Connection2 connection, final String database) {
		final List<t3.utils.connman.socket.ConnectionInfo> result = new ArrayList<>();
		for (Document d : connection.getDatabase(database).listCollections()) {
			final t3.utils.connman.socket.ConnectionInfo info = new t3.utils.connman.socket.ConnectionInfo();
			info.name = d.getString("name");
			info.type = typeOf(d);
			final Document options = d.get("options", Document.class);
			info.options = options == null ? new BsonDocument() : options.toBsonDocument();
			final Document idInfo = d.get("info", Document.class);
			info.sessionId = idInfo == null ? null : idInfo.get("uuid", UUID.class);
			result.add(info);
		}
		return result;
	}

	private static CollectionType typeOf(final Document d) {
		final String type = d.getString("type");
		final Document options = d.get("options", Document.class);
		if ("view".equals(type)) {
			return CollectionType.VIEW;
		}
		if ("timeseries".equals(type)) {
			return CollectionType.TIMESERIES;
		}
		if (type == null || "collection".equals(type)) {
			return options != null && options.containsKey("clusteredIndex") ? CollectionType.CLUSTERED_COLLECTION
					: CollectionType.COLLECTION;
		}
		return CollectionType.OTHER;
	}

	// ---- building the client settings ----

	private static void applyServers(final Connection c, final MongoClientSettings.Builder b) {
		switch (c.getConnectionType()) {
		case SRV:
			b.applyConnectionString(new ConnectionString("mongodb+srv://" + c.getSrvHost() + "/"));
			break;
		case REPLICA_SET:
			b.applyToClusterSettings(s -> {
				s.hosts(addresses(c.getHosts())).mode(ClusterConnectionMode.MULTIPLE);
				if (!c.getReplicaSet().isEmpty()) {
					s.requiredReplicaSetName(c.getReplicaSet());
				}
			});
			break;
		default:
			b.applyToClusterSettings(s -> s.hosts(addresses(c.getHosts())).mode(
					c.isLoadBalanced() ? ClusterConnectionMode.LOAD_BALANCED
							: c.getHosts().size() == 1 ? ClusterConnectionMode.SINGLE : ClusterConnectionMode.MULTIPLE));
		}
	}

	/** "host:port" (or "[v6]:port", or "host" for the default port) as driver addresses. */
	static List<ServerAddress> addresses(final List<String> hosts) {
		final List<ServerAddress> result = new ArrayList<>();
		for (String h : hosts) {
			final int colon = h.lastIndexOf(':');
			final boolean hasPort = colon > 0 && h.indexOf(']') < colon;
			String host = hasPort ? h.substring(0, colon) : h;
			if (host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			result.add(new ServerAddress(host, hasPort ? Integer.parseInt(h.substring(colon + 1)) : ServerAddress.defaultPort()));
		}
		return result;
	}

	/** The driver credential for the connection's authentication mode; none for NONE. */
	static MongoCredential credentialFor(final Connection c) {
		final String user = c.getUserName();
		final char[] password = c.getPassword();
		final AuthMechanism mode = c.getAuthMechanism();
		switch (mode) {
		case NONE:
			return null;
		case SHA1:
			return MongoCredential.createScramSha1Credential(user, c.getAuthDatabase(), password);
		case SHA256:
			return MongoCredential.createScramSha256Credential(user, c.getAuthDatabase(), password);
		case X509:
			return user.isEmpty() ? MongoCredential.createMongoX509Credential() : MongoCredential.createMongoX509Credential(user);
		case LDAP:
			return MongoCredential.createPlainCredential(user, "$external", password);
		case KERBEROS: {
			KerberosSubjects.configure(c.getRealm(), c.getKdc());
			MongoCredential k = MongoCredential.createGSSAPICredential(user)
					.withMechanismProperty(MongoCredential.JAVA_SUBJECT_PROVIDER_KEY, new KerberosSubjects(user, password))
					.withMechanismProperty(MongoCredential.CANONICALIZE_HOST_NAME_KEY, c.isCanonicalizeHostname());
			if (!c.getServiceName().isEmpty()) {
				k = k.withMechanismProperty(MongoCredential.SERVICE_NAME_KEY, c.getServiceName());
			}
			return k;
		}
		case MONGODB_AWS: {
			MongoCredential a = MongoCredential.createAwsCredential(user.isEmpty() ? null : user,
					password.length == 0 ? null : password);
			if (c.getSessionToken() != null && !c.getSessionToken().isEmpty()) {
				a = a.withMechanismProperty(MongoCredential.AWS_SESSION_TOKEN_KEY, c.getSessionToken());
			}
			return a;
		}
		case OIDC:
			// The driver asks t3.common.oidc's sign-in for the token of the provider the server names.
			return MongoCredential.createOidcCredential(user.isEmpty() ? null : user).withMechanismProperty(
					MongoCredential.OIDC_HUMAN_CALLBACK_KEY, new OidcAuthenticator(c.getOidcSettings().isDeviceAuth(),
							c.getOidcSettings().isUseIdToken(), c.getOidcSettings().isUseRefresh()));
		default:
			throw new IllegalArgumentException("Unknown authentication mode " + mode);
		}
	}

	private static void applyCredential(final Connection c, final MongoClientSettings.Builder b) {
		final MongoCredential credential = credentialFor(c);
		if (credential != null) {
			b.credential(credential);
		}
	}

	private static void applyTls(final Connection c, final MongoClientSettings.Builder b) throws StageNode {
		if (!c.isTlsEnabled()) {
			return;
		}
		final SslSocketFactoryBuilder tls = SslSocketFactoryBuilder.create().setProtocol(c.getTlsVersion().getProtocol());
		if (c.getTlsCaSource() == TrustStoreSource.FROM_FILE) {
			tls.useCertificateFiles(c.getTlsCaFile());
		} else if (c.getTlsCaSource() == TrustStoreSource.FROM_OS) {
			tls.useOsCertificates();
		} else {
			tls.acceptAnyCertificate();
		}
		final String keyFile = c.getTlsCertificateKeyFile();
		if (!keyFile.isEmpty()) {
			if (c.isClientKeyPasswordProtected()) {
				tls.addEncryptedKeyFile(keyFile, c.getClientKeyPassword());
			} else {
				tls.addKeyFile(keyFile);
			}
			// A certificate in a file of its own joins the key's chain.
			if (!c.getClientCertificatePath().isEmpty() && !c.getClientCertificatePath().equals(keyFile)) {
				tls.addKeyFile(c.getClientCertificatePath());
			}
		}
		try {
			final javax.net.ssl.SSLContext context = tls.buildContext();
			b.applyToSslSettings(s -> s.enabled(true).invalidHostNameAllowed(c.isTlsAllowInvalidHostnames()).context(context));
		} finally {
			tls.wipePasswords();
		}
	}
}
