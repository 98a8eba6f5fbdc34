package app.utils.connman;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoNamespace;
import com.mongodb.ReadPreference;
import com.mongodb.WriteConcern;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.ServerDescription;
import com.mongodb.connection.ServerType;

import app.eldanex.gui.NodeKind;
import app.utils.connman.describe.ConnectionDescriptions;
import app.utils.tls.TrustStoreSource;
import db.tools.ToolResolver;
import t3.utils.accel.ActionIds;
import t3.utils.connman.servers.MongosDescription;
import t3.utils.connman.servers.ReplicaQuery;
import t3.utils.connman.servers.ReplicaSetMemberDescription;
import t3.utils.connman.session.ConnectionHandle;
import t3.utils.connman.socket.QueryString;
import t3.utils.connman.socket.ServerListSupplier;
import t3.utils.connman.socket.TlsVersion;
import t3.utils.connman.version.ServerVersion;
import t3.utils.mongousers.model.ActionInfo;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.MongoUser;
import t3.utils.mongousers.model.PermissionNode;
import t3.utils.mongousers.model.ResourceInfo;
import t3.utils.executable.ToolLocation;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellSource;

/**
 * A MongoDB connection: the saved settings (server, authentication, TLS, SSH, options) together
 * with, once opened, the driver client and the model of the server's databases, collections and
 * views that the connection tree and the tabs read.
 * <p>
 * The code base reaches the same object under several names (Connection2, DatabaseConnection,
 * ConnectionContext, ActiveConnection, MongoConnection, ServerConnection,
 * ConnectionConfig, ConnectionProfile, ConnectionInfo, Connection3). All members live here; the other names are subclasses of this one chained in that
 * order, with nothing of their own, so a value of any of them can be passed where an earlier one is
 * expected. The store and the pool create {@link Connection3}, the last of them. A saved entry has
 * no client; {@code ConnectionPool.connect} returns a copy of it that holds one.
 */
public class Connection extends SharedConnection implements ManagedConnection, ClientSettings, ConnectionSettings,
		ConnectionEntry, ConnectionHandle, DatabaseClient, CloseableResource, ServerListSupplier {

	/** How the servers of a connection are reached. */
	public enum ConnectionType {
		/** One server, talked to directly. */
		DIRECT,
		/** The members of a replica set, given as seed list. */
		REPLICA_SET,
		/** A DNS seed list (mongodb+srv). */
		SRV
	}

	/** Kerberos service name MongoDB uses unless the server was set up with another one. */
	public static final String DEFAULT_SERVICE_NAME = "mongodb";

	/** The default MongoDB port. */
	public static final int DEFAULT_PORT = 27017;

	// ---- identity ----
	private UUID id = UUID.randomUUID();
	private UUID parentId;
	private UUID sharedUuid;
	private String name = "New Connection";
	private boolean group;
	private boolean enabled = true;
	private boolean local = true;
	private boolean unwrapRemote;

	// ---- server ----
	private ConnectionType connectionType = ConnectionType.DIRECT;
	private List<String> hosts = new ArrayList<>(List.of("localhost:" + DEFAULT_PORT));
	private String srvHost = "";
	private String replicaSet = "";
	private boolean loadBalanced;
	private boolean useIpv6;
	private String appName = "";

	// ---- authentication ----
	private AuthMechanism authMechanism = AuthMechanism.DEFAULT;
	private String authSource = "admin";
	private String userName = "";
	private char[] password = new char[0];
	private String realm = "";
	private String kdc = "";
	private String serviceName = DEFAULT_SERVICE_NAME;
	private boolean canonicalizeHostname;
	private String sessionToken;
	private String[] visibleDatabases = new String[0];
	private boolean showRoleDatabases;
	private boolean showAuthDatabase;
	private final OidcSettings oidcSettings = new OidcSettings();

	// ---- TLS ----
	private boolean tlsEnabled;
	private TrustStoreSource tlsCaSource = TrustStoreSource.DEFAULT;
	private String tlsCaFile = "";
	private String clientCertificatePath = "";
	private String clientKeyPath = "";
	private boolean clientKeyPasswordProtected;
	private char[] clientKeyPassword = new char[0];
	private boolean tlsAllowInvalidHostnames;
	private TlsVersion tlsVersion = TlsVersion.TLS;
	private String sniHostName = "";

	// ---- SSH ----
	private boolean sshEnabled;
	private String sshHost = "";
	private int sshPort = 22;
	private String sshUser = "";
	private boolean sshKeyAuth;
	private char[] sshPassword = new char[0];
	private String sshKeyFile = "";
	private char[] sshPassphrase = new char[0];

	// ---- SOCKS proxy ----
	private String proxyHost = "";
	private int proxyPort;

	// ---- options ----
	private String readPreference = "primary";
	private String readPrefTagSets = "";
	private String writeConcernW = "";
	private Integer writeConcernTimeoutMs;
	private Boolean writeConcernJournal;
	private boolean retryWrites = true;
	private boolean readOnly;
	private boolean restricted;
	private int pageSize = 50;
	private RGB color;
	/** Colours the user gave single nodes of the connection's tree. */
	private final NodeColors nodeColors = new NodeColors();
	private String defaultDatabase = "";
	/** Collections open in the tree view rather than the table view. */
	private boolean treeView;
	/** How many documents a schema scan reads at most. */
	private int maxDocumentsToScan = 1000;
	/** When the user last connected with these settings; null for never. */
	private Instant lastAccessed;
	/** The quick connect action (an ActionIds name) that opens this connection; empty for none. */
	private String quickConnectAction = "";
	/** Collection history switched off (true) or on (false) per "database.collection". */
	private Map<String, Boolean> historyDisabled = new LinkedHashMap<>();

	// ---- live state, only on an opened connection ----
	private transient MongoClient client;
	private transient volatile boolean closed;
	private transient volatile ServerVersion serverVersion;
	private transient Runnable onClose;
	private final transient Map<String, List<String>> collectionsByDatabase = Collections.synchronizedMap(new LinkedHashMap<>());
	private final transient Map<String, List<ViewInfo>> viewsByDatabase = Collections.synchronizedMap(new LinkedHashMap<>());
	private transient volatile List<String> databaseNames;
	private transient ServerStatsCache stats;

	/** Reads collection statistics for every connection's cache. */
	private static final StatsLoader STATS_LOADER = new StatsLoader();

	/** A blank connection to localhost without authentication. */
	public Connection() {
	}

	// =====================================================================================
	// identity and names

	public UUID getId() {
		return id;
	}

	public void setId(final UUID id) {
		this.id = id;
	}

	@Override
	public UUID getUuid() {
		return id;
	}

	@Override
	public void setUuid(final UUID uuid) {
		this.id = uuid;
	}

	public UUID getConnectionId() {
		return id;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(final UUID parentId) {
		this.parentId = parentId;
	}

	@Override
	public UUID getSharedUuid() {
		return sharedUuid;
	}

	@Override
	public void setSharedUuid(final UUID sharedUuid) {
		this.sharedUuid = sharedUuid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String name) {
		this.name = Strings.nullToEmpty(name);
	}

	/** The name, or the server address when the connection has no name. */
	@Override
	public String getDisplayName() {
		return Strings.isNullOrEmpty(name) ? getServerAddress() : name;
	}

	/** With withServer, "name (host:port)" so connections of the same name can be told apart. */
	public String getDisplayName(final boolean withServer) {
		return withServer ? getDisplayName() + " (" + getServerAddress() + ")" : getDisplayName();
	}

	/** The name shown in confirmation questions ("Drop ... on <label>?"). */
	public String getLabel() {
		return getDisplayName(true);
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(final boolean group) {
		this.group = group;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocal() {
		return local;
	}

	@Override
	public void setLocal(final boolean local) {
		this.local = local;
	}

	@Override
	public boolean isUnwrapRemote() {
		return unwrapRemote;
	}

	@Override
	public void setUnwrapRemote(final boolean unwrapRemote) {
		this.unwrapRemote = unwrapRemote;
	}

	/** Identifies the connection (its id) independently of the name, which the user may change. */
	public ConnectionKey getKey() {
		return new ConnectionKey(id);
	}

	public ConnectionKey getConnectionKey() {
		return getKey();
	}

	/** The id as text, for keys stored in files and settings. */
	public String getIdentity() {
		return id.toString();
	}

	/** "host:port[,host:port...]" of the servers, used to see whether two tabs show the same server. */
	public String getServerKey() {
		return getServerAddress();
	}

	/** True when both are the same saved connection. */
	public boolean sameAs(final Connection other) {
		return other != null && Objects.equals(id, other.getId());
	}

	public boolean isSameAs(final Connection other) {
		return sameAs(other);
	}

	public boolean isSameConnection(final Connection other) {
		return sameAs(other);
	}

	/** True when both reach the same server(s), even as different saved connections. */
	public boolean isSameServer(final Connection other) {
		return other != null && getServerAddress().equalsIgnoreCase(other.getServerAddress());
	}

	/** The id of the saved connection; a live copy has the id of the settings it was opened with. */
	public UUID getConfigId() {
		return id;
	}

	/** Tells one open session from another of the same saved connection. */
	public UUID getSessionId() {
		return id;
	}

	/** Points the connection at one server. */
	public void setReplicaQuery(final ReplicaQuery server) {
		setHostAndPort(server.getHost(), server.getPort());
	}

	// =====================================================================================
	// views of the settings: an opened connection hands out its settings, which are itself

	/**
	 * The settings of this connection: the connection itself. A blank {@code new Connection()}
	 * placeholder, which is never opened, answers with a copy.
	 */
	public Connection3 getSettings() {
		return this instanceof Connection3 ? (Connection3) this : copy();
	}

	public Connection3 getConnectionSettings() {
		return getSettings();
	}

	public Connection3 getConnectionConfig() {
		return getSettings();
	}

	@Override
	public Connection3 getConnection3() {
		return getSettings();
	}

	public Connection3 getConnectionInfo() {
		return getSettings();
	}

	public Connection3 getSession() {
		return getSettings();
	}

	public Connection3 getDetails() {
		return getSettings();
	}

	public Connection3 getInfo() {
		return getSettings();
	}

	/** Appearance settings (colour) are part of the settings. */
	public Connection3 getAppearance() {
		return getSettings();
	}

	/** Name, id as text and server of this connection, for summaries and file keys. */
	public ConnectionDescriptor getConfig() {
		return new ConnectionDescriptor(id.toString(), getDisplayName(), getServerAddress(), readOnly);
	}

	public ConnectionDescriptor getDescriptor() {
		return getConfig();
	}

	/** Name, server and read-only lock, as the headers of the connection's tabs show them. */
	public ConnectionDescriptor getOptions() {
		return getConfig();
	}

	/** Tunnel and authentication in short, e.g. "[SSL] [SSH] alice @ admin". */
	@Override
	public String getSecurity() {
		return ConnectionDescriptions.describe(getSettings());
	}

	/** The server(s), named by address. */
	@Override
	public ConnectionDescriptor getServer() {
		return new ConnectionDescriptor(id.toString(), getServerAddress(), getServerAddress(), readOnly);
	}

	/** A copy of these settings with the same id and no live state. */
	public Connection3 copy() {
		final Connection3 copy = new Connection3();
		copy.copyFrom(this);
		return copy;
	}

	/** Takes over every setting of source (including its id); live state is not copied. */
	public void copyFrom(final Connection source) {
		copySettings(source, this);
	}

	private static void copySettings(final Connection s, final Connection t) {
		t.id = s.id;
		t.parentId = s.parentId;
		t.sharedUuid = s.sharedUuid;
		t.name = s.name;
		t.group = s.group;
		t.enabled = s.enabled;
		t.local = s.local;
		t.unwrapRemote = s.unwrapRemote;
		t.connectionType = s.connectionType;
		t.hosts = new ArrayList<>(s.hosts);
		t.srvHost = s.srvHost;
		t.replicaSet = s.replicaSet;
		t.loadBalanced = s.loadBalanced;
		t.useIpv6 = s.useIpv6;
		t.appName = s.appName;
		t.authMechanism = s.authMechanism;
		t.authSource = s.authSource;
		t.userName = s.userName;
		t.password = s.password.clone();
		t.realm = s.realm;
		t.kdc = s.kdc;
		t.serviceName = s.serviceName;
		t.canonicalizeHostname = s.canonicalizeHostname;
		t.sessionToken = s.sessionToken;
		t.visibleDatabases = s.visibleDatabases.clone();
		t.showRoleDatabases = s.showRoleDatabases;
		t.showAuthDatabase = s.showAuthDatabase;
		t.oidcSettings.copyFrom(s.oidcSettings);
		t.tlsEnabled = s.tlsEnabled;
		t.tlsCaSource = s.tlsCaSource;
		t.tlsCaFile = s.tlsCaFile;
		t.clientCertificatePath = s.clientCertificatePath;
		t.clientKeyPath = s.clientKeyPath;
		t.clientKeyPasswordProtected = s.clientKeyPasswordProtected;
		t.clientKeyPassword = s.clientKeyPassword.clone();
		t.tlsAllowInvalidHostnames = s.tlsAllowInvalidHostnames;
		t.tlsVersion = s.tlsVersion;
		t.sniHostName = s.sniHostName;
		t.sshEnabled = s.sshEnabled;
		t.sshHost = s.sshHost;
		t.sshPort = s.sshPort;
		t.sshUser = s.sshUser;
		t.sshKeyAuth = s.sshKeyAuth;
		t.sshPassword = s.sshPassword.clone();
		t.sshKeyFile = s.sshKeyFile;
		t.sshPassphrase = s.sshPassphrase.clone();
		t.proxyHost = s.proxyHost;
		t.proxyPort = s.proxyPort;
		t.readPreference = s.readPreference;
		t.readPrefTagSets = s.readPrefTagSets;
		t.writeConcernW = s.writeConcernW;
		t.writeConcernTimeoutMs = s.writeConcernTimeoutMs;
		t.writeConcernJournal = s.writeConcernJournal;
		t.retryWrites = s.retryWrites;
		t.readOnly = s.readOnly;
		t.restricted = s.restricted;
		t.pageSize = s.pageSize;
		t.color = s.color;
		t.nodeColors.copyFrom(s.nodeColors);
		t.defaultDatabase = s.defaultDatabase;
		t.historyDisabled = new LinkedHashMap<>(s.historyDisabled);
		t.quickConnectAction = s.quickConnectAction;
		t.lastAccessed = s.lastAccessed;
		t.treeView = s.treeView;
		t.maxDocumentsToScan = s.maxDocumentsToScan;
	}

	// =====================================================================================
	// server

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(final ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	/** The seed hosts as "host:port". */
	public List<String> getHosts() {
		return Collections.unmodifiableList(hosts);
	}

	public void setHosts(final List<String> hosts) {
		if (hosts == null || hosts.isEmpty()) {
			throw new IllegalArgumentException("A connection needs at least one server");
		}
		this.hosts = new ArrayList<>(hosts);
	}

	/** Points a direct connection at one server (used to open a single replica set member). */
	public void setHostAndPort(final String host, final int port) {
		this.hosts = new ArrayList<>(List.of(host + ":" + port));
		this.connectionType = ConnectionType.DIRECT;
	}

	public String getSrvHost() {
		return srvHost;
	}

	public void setSrvHost(final String srvHost) {
		this.srvHost = Strings.nullToEmpty(srvHost);
	}

	/** "host:port,host:port" or, for a DNS seed list, the SRV host name. */
	public String getServerAddress() {
		return connectionType == ConnectionType.SRV ? srvHost : String.join(",", hosts);
	}

	/** The first server's address, "host:port". */
	public String getAddress() {
		return connectionType == ConnectionType.SRV ? srvHost : hosts.get(0);
	}

	public String getServerName() {
		return getServerAddress();
	}

	public String getReplicaSet() {
		return replicaSet;
	}

	public String getReplicaSetName() {
		return replicaSet;
	}

	public void setReplicaSet(final String replicaSet) {
		this.replicaSet = Strings.nullToEmpty(replicaSet);
	}

	public boolean isLoadBalanced() {
		return loadBalanced;
	}

	public void setLoadBalanced(final boolean loadBalanced) {
		this.loadBalanced = loadBalanced;
	}

	public ClusterConnectionMode getClusterConnectionMode() {
		if (loadBalanced) {
			return ClusterConnectionMode.LOAD_BALANCED;
		}
		return connectionType == ConnectionType.DIRECT && hosts.size() == 1 ? ClusterConnectionMode.SINGLE
				: ClusterConnectionMode.MULTIPLE;
	}

	public boolean useIpv6() {
		return useIpv6;
	}

	public void setUseIpv6(final boolean useIpv6) {
		this.useIpv6 = useIpv6;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(final String appName) {
		this.appName = Strings.nullToEmpty(appName);
	}

	/**
	 * The connection string for these settings, with user name but without password or other
	 * secrets, as it is shown to the user and given to tools.
	 */
	public String getConnectionString() {
		final StringBuilder uri = new StringBuilder(connectionType == ConnectionType.SRV ? "mongodb+srv://" : "mongodb://");
		if (hasUsername() && authMechanism != AuthMechanism.NONE) {
			uri.append(urlEncode(userName)).append('@');
		}
		uri.append(getServerAddress()).append('/');
		final List<String> options = new ArrayList<>();
		if (authMechanism != AuthMechanism.NONE && authMechanism.getMechanismName() != null) {
			options.add("authMechanism=" + authMechanism.getMechanismName());
			options.add("authSource=" + urlEncode(getAuthDatabase()));
		}
		if (!replicaSet.isEmpty()) {
			options.add("replicaSet=" + urlEncode(replicaSet));
		}
		if (connectionType == ConnectionType.DIRECT && hosts.size() == 1) {
			options.add("directConnection=true");
		}
		if (tlsEnabled) {
			options.add("tls=true");
			if (tlsAllowInvalidHostnames) {
				options.add("tlsAllowInvalidHostnames=true");
			}
		}
		if (!appName.isEmpty()) {
			options.add("appName=" + urlEncode(appName));
		}
		if (!"primary".equals(readPreference)) {
			options.add("readPreference=" + readPreference);
		}
		if (!retryWrites) {
			options.add("retryWrites=false");
		}
		if (!options.isEmpty()) {
			uri.append('?').append(String.join("&", options));
		}
		return uri.toString();
	}

	private static String urlEncode(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Takes over what a pasted connection string names: servers, user and password, default
	 * database, authentication and the options these settings hold. What it leaves out keeps its
	 * value; an option these settings have no field for is skipped.
	 */
	public void readConnectionString(final String uri) {
		final String rest = uri.strip().substring(uri.strip().indexOf("://") + 3);
		final int pathStart = rest.indexOf('/') >= 0 ? rest.indexOf('/') : rest.indexOf('?') >= 0 ? rest.indexOf('?') : rest.length();
		String servers = rest.substring(0, pathStart);
		final int at = servers.lastIndexOf('@');
		if (at >= 0) {
			final String[] user = servers.substring(0, at).split(":", 2);
			setUserName(URLDecoder.decode(user[0], StandardCharsets.UTF_8));
			if (user.length > 1) {
				setPassword(URLDecoder.decode(user[1], StandardCharsets.UTF_8).toCharArray());
			}
			servers = servers.substring(at + 1);
		}
		if (uri.strip().startsWith("mongodb+srv://")) {
			connectionType = ConnectionType.SRV;
			setSrvHost(servers);
		} else {
			setHosts(Arrays.stream(servers.split(",")).filter(h -> !h.isBlank()).collect(Collectors.toList()));
			connectionType = hosts.size() > 1 ? ConnectionType.REPLICA_SET : ConnectionType.DIRECT;
		}
		final String path = rest.substring(pathStart);
		if (path.startsWith("/") && path.length() > 1) {
			setDefaultDatabase(path.substring(1).split("\\?", 2)[0]);
		}
		for (String parameter : new QueryString(uri).parameters()) {
			final String[] parts = parameter.split("=", 2);
			final NameValuePair option = new NameValuePair(parts[0].toLowerCase(), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			switch (option.name) {
			case "authmechanism":
				Arrays.stream(AuthMechanism.values()).filter(m -> option.value.equalsIgnoreCase(m.getMechanismName())).findFirst()
						.ifPresent(this::setAuthMode);
				break;
			case "authsource":
				setAuthSource(option.value);
				break;
			case "replicaset":
				setReplicaSet(option.value);
				if (connectionType != ConnectionType.SRV) {
					connectionType = ConnectionType.REPLICA_SET;
				}
				break;
			case "directconnection":
				if (Boolean.parseBoolean(option.value) && connectionType != ConnectionType.SRV) {
					connectionType = ConnectionType.DIRECT;
				}
				break;
			case "tls":
			case "ssl":
				setSslEnabled(Boolean.parseBoolean(option.value));
				break;
			case "tlsallowinvalidhostnames":
				setTlsAllowInvalidHostnames(Boolean.parseBoolean(option.value));
				break;
			case "appname":
				setAppName(option.value);
				break;
			case "readpreference":
				setReadPreference(option.value);
				break;
			case "retrywrites":
				setRetryWrites(Boolean.parseBoolean(option.value));
				break;
			default:
				Logger.info("Connection string option {} is not kept", option.name);
			}
		}
		if (authMechanism == AuthMechanism.NONE && hasUsername()) {
			setAuthMode(AuthMechanism.SHA256);
		}
	}

	/** A text that tells the connection apart in logs and job descriptions. */
	public String describe(final boolean withServer) {
		final StringBuilder b = new StringBuilder(getDisplayName());
		if (withServer) {
			b.append(" [").append(getServerAddress()).append(']');
		}
		if (authMechanism != AuthMechanism.NONE) {
			b.append(" as ").append(Strings.isNullOrEmpty(userName) ? "<no user>" : userName)
					.append(" (").append(authMechanism.getDisplayName()).append(')');
		}
		return b.toString();
	}

	// =====================================================================================
	// authentication

	public AuthMechanism getAuthMechanism() {
		return authMechanism;
	}

	public AuthMechanism getAuthMode() {
		return authMechanism;
	}

	public void setAuthMode(final AuthMechanism authMode) {
		this.authMechanism = authMode == null ? AuthMechanism.NONE : authMode;
	}

	public boolean isAuthEnabled() {
		return authMechanism != AuthMechanism.NONE;
	}

	public boolean isAuthenticationRequired() {
		return isAuthEnabled();
	}

	/** Authentication needs the user to enter a secret that is not stored. */
	@Override
	public boolean requiresUserAuth() {
		return authMechanism.requiresPassword() && password.length == 0;
	}

	/** The database the user is defined in; "$external" for LDAP, X.509, Kerberos and AWS. */
	public String getAuthDatabase() {
		if (authMechanism.usesExternalSource()) {
			return "$external";
		}
		return Strings.isNullOrEmpty(authSource) ? "admin" : authSource;
	}

	public String getAuthSource() {
		return authSource;
	}

	public void setAuthSource(final String authSource) {
		this.authSource = Strings.nullToEmpty(authSource);
	}

	public String getUserName() {
		return userName;
	}

	public String getUsername() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = Strings.nullToEmpty(userName);
	}

	@Override
	public boolean hasUsername() {
		return !Strings.isNullOrEmpty(userName);
	}

	/** The stored password; empty when none is stored. The caller gets its own copy. */
	public char[] getPassword() {
		return password.clone();
	}

	public void setPassword(final char[] password) {
		this.password = password == null ? new char[0] : password.clone();
	}

	@Override
	public boolean hasPassword() {
		return password.length > 0;
	}

	/** Only a user name stands for the account of a mechanism that has a user. */
	@Override
	public boolean supportsUsernameCopy() {
		return authMechanism != AuthMechanism.NONE && authMechanism != AuthMechanism.X509;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(final String realm) {
		this.realm = Strings.nullToEmpty(realm);
	}

	public String getKdc() {
		return kdc;
	}

	public void setKdc(final String kdc) {
		this.kdc = Strings.nullToEmpty(kdc);
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(final String serviceName) {
		this.serviceName = Strings.nullToEmpty(serviceName);
	}

	public static String getDefaultServiceName() {
		return DEFAULT_SERVICE_NAME;
	}

	public boolean isCanonicalizeHostname() {
		return canonicalizeHostname;
	}

	public void setCanonicalizeHostname(final boolean canonicalizeHostname) {
		this.canonicalizeHostname = canonicalizeHostname;
	}

	/** The AWS session token; null when none is used. */
	public String getSessionToken() {
		return sessionToken;
	}

	public String getAwsSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(final String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/** Databases the user always sees, for accounts that may not list databases. */
	public String[] getVisibleDatabases() {
		return visibleDatabases.clone();
	}

	public void setVisibleDatabases(final String[] visibleDatabases) {
		this.visibleDatabases = visibleDatabases == null ? new String[0] : visibleDatabases.clone();
	}

	/** "a, b, c" as the user types it in the visible databases field. */
	public static String joinDatabaseNames(final String[] names) {
		return names == null ? "" : String.join(", ", names);
	}

	/** Splits at commas, semicolons or blanks and drops empty names. */
	public static String[] splitDatabaseNames(final String text) {
		if (Strings.isNullOrEmpty(text)) {
			return new String[0];
		}
		return Arrays.stream(text.split("[,;\\s]+")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	public boolean isShowRoleDatabases() {
		return showRoleDatabases;
	}

	public void setShowRoleDatabases(final boolean showRoleDatabases) {
		this.showRoleDatabases = showRoleDatabases;
	}

	public boolean isShowAuthDatabase() {
		return showAuthDatabase;
	}

	public void setShowAuthDatabase(final boolean showAuthDatabase) {
		this.showAuthDatabase = showAuthDatabase;
	}

	public OidcSettings getOidcSettings() {
		return oidcSettings;
	}

	/**
	 * The options of the sign-ins that call back while the shell authenticates (OIDC in the
	 * browser or with a device code).
	 */
	public OidcSettings getAuthOptions() {
		return oidcSettings;
	}

	public void setOidcUseCache(final boolean useCache) {
		oidcSettings.setUseCache(useCache);
	}

	public void setOidcUseRefresh(final boolean useRefresh) {
		oidcSettings.setUseRefresh(useRefresh);
	}

	// =====================================================================================
	// TLS

	public boolean isTlsEnabled() {
		return tlsEnabled;
	}

	public boolean isSslEnabled() {
		return tlsEnabled;
	}

	public void setSslEnabled(final boolean enabled) {
		this.tlsEnabled = enabled;
	}

	public TrustStoreSource getTlsCaSource() {
		return tlsCaSource;
	}

	public void setTlsCaSource(final TrustStoreSource source) {
		this.tlsCaSource = source == null ? TrustStoreSource.DEFAULT : source;
	}

	public String getTlsCaFile() {
		return tlsCaFile;
	}

	public void setTlsCaFile(final String tlsCaFile) {
		this.tlsCaFile = Strings.nullToEmpty(tlsCaFile);
	}

	public String getClientCertificatePath() {
		return clientCertificatePath;
	}

	public void setClientCertificatePath(final String path) {
		this.clientCertificatePath = Strings.nullToEmpty(path);
	}

	/** The PEM file with the client certificate and its key, as tools name it. */
	public String getTlsCertificateKeyFile() {
		return Strings.isNullOrEmpty(clientKeyPath) ? clientCertificatePath : clientKeyPath;
	}

	public String getClientKeyPath() {
		return clientKeyPath;
	}

	public void setClientKeyPath(final String path) {
		this.clientKeyPath = Strings.nullToEmpty(path);
	}

	public boolean isClientKeyPasswordProtected() {
		return clientKeyPasswordProtected;
	}

	public void setClientKeyPasswordProtected(final boolean b) {
		this.clientKeyPasswordProtected = b;
	}

	public boolean hasTlsCertificateKeyFilePassword() {
		return clientKeyPasswordProtected && clientKeyPassword.length > 0;
	}

	public char[] getClientKeyPassword() {
		return clientKeyPassword.clone();
	}

	public void setClientKeyPassword(final char[] password) {
		this.clientKeyPassword = password == null ? new char[0] : password.clone();
	}

	public boolean isTlsAllowInvalidHostnames() {
		return tlsAllowInvalidHostnames;
	}

	public void setTlsAllowInvalidHostnames(final boolean b) {
		this.tlsAllowInvalidHostnames = b;
	}

	public TlsVersion getTlsVersion() {
		return tlsVersion;
	}

	public void setTlsVersion(final TlsVersion tlsVersion) {
		this.tlsVersion = tlsVersion == null ? TlsVersion.TLS : tlsVersion;
	}

	public String getSniHostName() {
		return sniHostName;
	}

	public void setSniHostName(final String sniHostName) {
		this.sniHostName = Strings.nullToEmpty(sniHostName);
	}

	/**
	 * Writes the operating system's root certificates to a temporary PEM file, for tools (the
	 * shells) that take a CA file only.
	 */
	public String extractOsCertificate() throws java.io.IOException {
		return OsCertificateExport.writeTemporaryPem();
	}

	// =====================================================================================
	// SSH

	public boolean isSshTunnelEnabled() {
		return sshEnabled;
	}

	public boolean isSshEnabled() {
		return sshEnabled;
	}

	public void setSshEnabled(final boolean sshEnabled) {
		this.sshEnabled = sshEnabled;
	}

	public String getSshHost() {
		return sshHost;
	}

	public void setSshHost(final String sshHost) {
		this.sshHost = Strings.nullToEmpty(sshHost);
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(final int sshPort) {
		this.sshPort = sshPort;
	}

	public String getSshUser() {
		return sshUser;
	}

	public void setSshUser(final String sshUser) {
		this.sshUser = Strings.nullToEmpty(sshUser);
	}

	/** True: the SSH login uses a private key file; false: a password. */
	public boolean isSshKeyAuth() {
		return sshKeyAuth;
	}

	public void setSshKeyAuth(final boolean sshKeyAuth) {
		this.sshKeyAuth = sshKeyAuth;
	}

	public char[] getSshPassword() {
		return sshPassword.clone();
	}

	public void setSshPassword(final char[] sshPassword) {
		this.sshPassword = sshPassword == null ? new char[0] : sshPassword.clone();
	}

	public String getSshKeyFile() {
		return sshKeyFile;
	}

	public void setSshKeyFile(final String sshKeyFile) {
		this.sshKeyFile = Strings.nullToEmpty(sshKeyFile);
	}

	public char[] getSshPassphrase() {
		return sshPassphrase.clone();
	}

	public void setSshPassphrase(final char[] sshPassphrase) {
		this.sshPassphrase = sshPassphrase == null ? new char[0] : sshPassphrase.clone();
	}

	// =====================================================================================
	// SOCKS proxy

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	/** A SOCKS5 proxy all server connections go through; an empty host means none. */
	public void setProxy(final String host, final int port) {
		this.proxyHost = Strings.nullToEmpty(host);
		this.proxyPort = port;
	}

	/** The driver reaches servers through SOCKS5 proxies only; null when no proxy is set. */
	public ProxyProtocol getProxyProtocol() {
		return proxyHost.isEmpty() ? null : ProxyProtocol.SOCKS;
	}

	// =====================================================================================
	// options

	/** The read preference mode name as the driver knows it ("primary", "secondaryPreferred"...). */
	public String getReadPreference() {
		return readPreference;
	}

	public void setReadPreference(final String mode) {
		ReadPreference.valueOf(mode);
		this.readPreference = mode;
	}

	/** Tag sets as the shell writes them, e.g. [{dc: "east"}]; empty for none. */
	public String getReadPrefTagSets() {
		return readPrefTagSets;
	}

	public String getReadPreferenceTags() {
		return readPrefTagSets;
	}

	public void setReadPrefTagSets(final String tagSets) {
		this.readPrefTagSets = Strings.nullToEmpty(tagSets);
	}

	/** The write concern the user set, or null for the server default. */
	public WriteConcern getWriteConcern() {
		if (writeConcernW.isEmpty() && writeConcernTimeoutMs == null && writeConcernJournal == null) {
			return null;
		}
		WriteConcern wc = WriteConcern.ACKNOWLEDGED;
		if (!writeConcernW.isEmpty()) {
			wc = writeConcernW.chars().allMatch(Character::isDigit) ? new WriteConcern(Integer.parseInt(writeConcernW))
					: new WriteConcern(writeConcernW);
		}
		if (writeConcernTimeoutMs != null) {
			wc = wc.withWTimeout(writeConcernTimeoutMs, TimeUnit.MILLISECONDS);
		}
		if (writeConcernJournal != null) {
			wc = wc.withJournal(writeConcernJournal);
		}
		return wc;
	}

	/** w as number or tag ("majority"); an empty w keeps the server default. */
	public void setWriteConcern(final String w, final Integer timeoutMs, final Boolean journal) {
		this.writeConcernW = Strings.nullToEmpty(w).trim();
		this.writeConcernTimeoutMs = timeoutMs;
		this.writeConcernJournal = journal;
	}

	public boolean isRetryWrites() {
		return retryWrites;
	}

	public void setRetryWrites(final boolean retryWrites) {
		this.retryWrites = retryWrites;
	}

	/** The read-only lock: the user asked that nothing be changed through this connection. */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** The lock applies to every database and collection of the connection. */
	public boolean isReadOnly(final String database, final String collection) {
		return readOnly;
	}

	/** Restricted connections (shared with limited rights) keep no collection history. */
	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(final boolean restricted) {
		this.restricted = restricted;
	}

	public ConnectionCapabilities getCapabilities() {
		return new ConnectionCapabilities(readOnly, restricted);
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getDefaultPageSize() {
		return pageSize;
	}

	public void setPageSize(final int pageSize) {
		if (pageSize <= 0) {
			throw new IllegalArgumentException("Page size must be positive: " + pageSize);
		}
		this.pageSize = pageSize;
	}

	/** Collections of this connection open in the tree view instead of the table view. */
	public boolean prefersTreeView() {
		return treeView;
	}

	public void setPrefersTreeView(final boolean treeView) {
		this.treeView = treeView;
	}

	/** How many documents a schema scan of this connection reads at most. */
	public int getMaxDocumentsToScan() {
		return maxDocumentsToScan;
	}

	public void setMaxDocumentsToScan(final int max) {
		if (max <= 0) {
			throw new IllegalArgumentException("The scan needs at least one document: " + max);
		}
		this.maxDocumentsToScan = max;
	}

	/** The colour the user gave the connection; null for none. */
	public Color getColor() {
		return color == null ? null : new Color(color);
	}

	public void setColor(final RGB rgb) {
		this.color = rgb;
	}

	public void setColor(final Color c) {
		this.color = c == null ? null : c.getRGB();
	}

	/** The colours of single tree nodes (databases, collections, their folders) of this connection. */
	public NodeColors getColors() {
		return nodeColors;
	}

	public NodeColors getColorSettings() {
		return nodeColors;
	}

	/** The database opened when none is chosen; the authentication database when empty. */
	public String getDefaultDatabase() {
		return Strings.isNullOrEmpty(defaultDatabase) ? getAuthDatabase() : defaultDatabase;
	}

	public void setDefaultDatabase(final String db) {
		this.defaultDatabase = Strings.nullToEmpty(db);
	}

	// =====================================================================================
	// live connection

	/**
	 * Makes this (a fresh copy of saved settings) the live connection of client; onClose runs once
	 * the client is closed. Only the connection pool calls this.
	 */
	public void attachClient(final MongoClient client, final Runnable onClose) {
		this.client = client;
		this.onClose = onClose;
		this.closed = false;
	}

	/**
	 * The live connection: this, once the pool attached a driver client to it; null on saved
	 * settings that were never opened.
	 */
	public Connection3 getClient() {
		return client == null ? null : getSettings();
	}

	public boolean isConnected() {
		return client != null && !closed;
	}

	/** Ready for work: opened and not closed since. */
	public boolean isReady() {
		return isConnected();
	}

	public boolean isClosed() {
		return client == null || closed;
	}

	/** Closes the client. The settings stay usable; a closed connection is not reopened. */
	public void close() {
		if (closed || client == null) {
			return;
		}
		closed = true;
		try {
			client.close();
		} finally {
			if (onClose != null) {
				onClose.run();
			}
		}
		Logger.debug("Closed connection {}", getDisplayName());
	}

	private MongoClient requireClient() {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected: " + getDisplayName());
		}
		return client;
	}

	@Override
	public MongoDatabase getDatabase(final String name) {
		return requireClient().getDatabase(name);
	}

	/** The server-wide command reads (status, build info) of the statistics tabs. */
	public ServerOperations getServerOperations() {
		return new ServerOperations();
	}

	/** The database command reads (dbStats) of the statistics tabs, on this connection. */
	public DatabaseOperations getDatabaseOperations() {
		return new DatabaseOperations(this);
	}

	/**
	 * The user this connection signed in as, read with connectionStatus. The privileges the
	 * server grants the user through all its roles stand as those of one role named after the
	 * user, so callers that walk roles and their privileges see every grant. Null when no user is
	 * signed in (a server without access control), which callers take as unrestricted.
	 */
	public MongoUser getUserInfo() {
		final Document status = getDatabase("admin")
				.runCommand(new Document("connectionStatus", 1).append("showPrivileges", true));
		final Document authInfo = status.get("authInfo", Document.class);
		final List<Document> users = authInfo == null ? null : authInfo.getList("authenticatedUsers", Document.class);
		if (users == null || users.isEmpty()) {
			return null;
		}
		final MongoUser user = new MongoUser(users.get(0).getString("user"), users.get(0).getString("db"));
		final MongoRole granted = new MongoRole(user.getName(), user.getDatabaseName());
		for (final Document privilege : authInfo.getList("authenticatedUserPrivileges", Document.class, Collections.emptyList())) {
			final Document resource = privilege.get("resource", Document.class);
			final PermissionNode node = new PermissionNode(ResourceInfo.of(resource.getString("db"), resource.getString("collection")));
			final List<ActionInfo> actions = new ArrayList<>();
			for (final String action : privilege.getList("actions", String.class, Collections.emptyList())) {
				actions.add(new ActionInfo(action));
			}
			node.setActions(actions);
			granted.getPrivileges().add(node);
		}
		user.setRoles(new ArrayList<>(List.of(granted)));
		return user;
	}

	/** This connection itself serves the completion engine's database access. */
	public ConnectionHandle getHandle() {
		return this;
	}

	/** The server's version, read once with buildInfo. */
	/**
	 * Sets the version the server is taken to be, e.g. one the user chose for a connection that is
	 * not open; it replaces any version read before.
	 */
	public void setServerVersion(final ServerVersion version) {
		this.serverVersion = version;
	}

	public ServerVersion getServerVersion() {
		ServerVersion v = serverVersion;
		if (v == null) {
			final Document info = requireClient().getDatabase("admin").runCommand(new Document("buildInfo", 1));
			v = ServerVersion.parse(info.getString("version"), null);
			if (v == null) {
				throw new IllegalStateException("The server reported no version");
			}
			serverVersion = v;
		}
		return v;
	}

	public String getServerVersionText() {
		return getServerVersion().getVersionString();
	}

	/** Major and minor decide (a feature arrives in a minor release). */
	public boolean isAtLeast(final ServerVersion version) {
		return getServerVersion().isAtLeast(version);
	}

	public boolean isVersionAtLeast(final ServerVersion version) {
		return isAtLeast(version);
	}

	private ClusterDescription clusterDescription() {
		return requireClient().getClusterDescription();
	}

	public boolean isReplicaSet() {
		return clusterDescription().getType() == ClusterType.REPLICA_SET;
	}

	public boolean isSharded() {
		return clusterDescription().getType() == ClusterType.SHARDED;
	}

	public boolean isShardedCluster() {
		return isSharded();
	}

	/** Talks to one member only instead of following the replica set. */
	public boolean isDirectConnection() {
		return clusterDescription().getConnectionMode() == ClusterConnectionMode.SINGLE;
	}

	/** How the driver talks to the servers (one server, several, or a load balancer). */
	public ClusterConnectionMode getConnectionMode() {
		return clusterDescription().getConnectionMode();
	}

	/**
	 * The servers the driver knows of now: replica set members with their set, mongos routers, or
	 * plain servers.
	 */
	public List<ReplicaQuery> getServers() {
		final List<ReplicaQuery> servers = new ArrayList<>();
		for (ServerDescription d : clusterDescription().getServerDescriptions()) {
			final String host = d.getAddress().getHost();
			final int port = d.getAddress().getPort();
			if (d.isReplicaSetMember()) {
				servers.add(new ReplicaSetMemberDescription(host, port, d.getSetName()));
			} else if (d.getType() == ServerType.SHARD_ROUTER) {
				servers.add(new MongosDescription(host, port));
			} else {
				servers.add(new ReplicaQuery(host, port));
			}
		}
		return servers;
	}

	/**
	 * The database names the server lists, sorted. An account without the listDatabases privilege
	 * sees the visible databases from the settings (and the authentication database if asked)
	 * instead.
	 */
	public List<String> listDatabaseNames() {
		final List<String> names = new ArrayList<>();
		try {
			requireClient().listDatabaseNames().into(names);
		} catch (MongoCommandException e) {
			if (e.getErrorCode() != 13) { // Unauthorized
				throw e;
			}
			Logger.info("Not allowed to list databases on {}; using the configured ones", getDisplayName());
		}
		for (String db : visibleDatabases) {
			if (!names.contains(db)) {
				names.add(db);
			}
		}
		if (showAuthDatabase && isAuthEnabled() && !names.contains(getAuthDatabase())) {
			names.add(getAuthDatabase());
		}
		Collections.sort(names);
		databaseNames = Collections.unmodifiableList(names);
		return databaseNames;
	}

	/** The database names last listed; lists them when that has not happened yet. */
	public List<String> getDatabaseNames() {
		final List<String> names = databaseNames;
		return names != null ? names : listDatabaseNames();
	}

	/**
	 * The names a copy into this connection could clash with, that is the existing databases,
	 * freshly listed.
	 */
	public List<String> listCollectionNames(final boolean fresh) {
		return fresh ? listDatabaseNames() : getDatabaseNames();
	}

	/**
	 * Reads the collections and views of one database from the server into the model, sorted by
	 * name.
	 */
	public List<String> listCollectionNames(final String database) {
		final List<String> collections = new ArrayList<>();
		final List<ViewInfo> views = new ArrayList<>();
		for (Document d : getDatabase(database).listCollections()) {
			final String n = d.getString("name");
			if ("view".equals(d.getString("type"))) {
				final Document opts = d.get("options", Document.class);
				// Only a Connection3 is ever opened (the pool makes them), so this cast holds here.
				views.add(new ViewInfo((Connection3) this, database, n,
						new ViewDefinition(n, opts == null ? null : opts.getString("viewOn"),
								opts == null ? null : opts.getList("pipeline", Document.class))));
			} else {
				collections.add(n);
			}
		}
		Collections.sort(collections);
		views.sort((a, b) -> a.getName().compareTo(b.getName()));
		collectionsByDatabase.put(database, Collections.unmodifiableList(collections));
		viewsByDatabase.put(database, Collections.unmodifiableList(views));
		return collectionsByDatabase.get(database);
	}

	/**
	 * The collection names of a database from the model (read from the server when not loaded yet);
	 * withViews adds the view names.
	 */
	public List<String> getCollectionNames(final String database, final boolean withViews) {
		List<String> collections = collectionsByDatabase.get(database);
		if (collections == null) {
			collections = listCollectionNames(database);
		}
		if (!withViews) {
			return collections;
		}
		final List<String> all = new ArrayList<>(collections);
		getViews(database).forEach(v -> all.add(v.getName()));
		return all;
	}

	public List<String> listCollections(final String database, final boolean withViews) {
		listCollectionNames(database);
		return getCollectionNames(database, withViews);
	}

	/**
	 * The collection names (and view names with withViews) the model holds for database, without
	 * asking the server. While the database has not been read, the list is empty and, if notify
	 * is set, whenUnknown gets the database name so that the caller can read the names in the
	 * background with {@link #fetchKeys}.
	 */
	public List<String> listKeys(final String database, final boolean withViews, final Consumer<String> whenUnknown,
			final boolean notify) {
		final List<String> collections = collectionsByDatabase.get(database);
		if (collections == null) {
			if (notify) {
				whenUnknown.accept(database);
			}
			return new ArrayList<>();
		}
		final List<String> names = new ArrayList<>(collections);
		if (withViews) {
			viewsByDatabase.getOrDefault(database, List.of()).forEach(v -> names.add(v.getName()));
		}
		return names;
	}

	/**
	 * The collection names (and view names with withViews) of database, read from the server when
	 * the model does not hold them yet, or always with fresh.
	 */
	public List<String> fetchKeys(final String database, final boolean withViews, final boolean fresh) {
		return fresh ? listCollections(database, withViews) : getCollectionNames(database, withViews);
	}

	/** The views of a database from the model. */
	public List<ViewInfo> getViews(final String database) {
		List<ViewInfo> views = viewsByDatabase.get(database);
		if (views == null) {
			listCollectionNames(database);
			views = viewsByDatabase.get(database);
		}
		return views;
	}

	/** The definition of a view, or null when there is no such view. */
	public ViewDefinition findView(final String database, final String viewName) {
		return getViews(database).stream().filter(v -> v.getName().equals(viewName)).map(ViewInfo::getView)
				.findFirst().orElse(null);
	}

	/**
	 * Records a view that was just created on the server in the database's model, replacing one of
	 * the same name.
	 */
	public void addView(final String database, final ViewSpec spec) {
		final List<ViewInfo> views = new ArrayList<>(getViews(database));
		views.removeIf(v -> v.getName().equals(spec.name));
		views.add(new ViewInfo((Connection3) this, database, spec.name, new ViewDefinition(spec.name, spec.viewOn, spec.pipeline)));
		views.sort((a, b) -> a.getName().compareTo(b.getName()));
		viewsByDatabase.put(database, Collections.unmodifiableList(views));
	}

	/** Forgets a view that was dropped on the server. */
	public void removeView(final String database, final String viewName) {
		final List<ViewInfo> views = new ArrayList<>(getViews(database));
		if (views.removeIf(v -> v.getName().equals(viewName))) {
			viewsByDatabase.put(database, Collections.unmodifiableList(views));
		}
	}

	/** The database as the driver gives it. */
	public MongoDatabase openDatabase(final String name) {
		return getDatabase(name);
	}

	public List<String> listNames(final String database, final boolean withViews) {
		return getCollectionNames(database, withViews);
	}

	/**
	 * Adds a database the user just created to the model: it has no collection yet, so the server
	 * does not list it.
	 */
	public void registerDatabase(final String database) {
		final List<String> names = new ArrayList<>(getDatabaseNames());
		if (!names.contains(database)) {
			names.add(database);
			Collections.sort(names);
			databaseNames = Collections.unmodifiableList(names);
		}
		collectionsByDatabase.putIfAbsent(database, List.of());
		viewsByDatabase.putIfAbsent(database, List.of());
	}

	/** Drops the database on the server and forgets it in the model. */
	public void dropDatabase(final String database) {
		getDatabase(database).drop();
		final List<String> names = new ArrayList<>(getDatabaseNames());
		names.remove(database);
		databaseNames = Collections.unmodifiableList(names);
		collectionsByDatabase.remove(database);
		viewsByDatabase.remove(database);
	}

	/** Forgets a collection that was dropped on the server. */
	public void removeCollection(final String database, final String collection) {
		final List<String> collections = collectionsByDatabase.get(database);
		if (collections != null) {
			collectionsByDatabase.put(database,
					collections.stream().filter(c -> !c.equals(collection)).collect(Collectors.toUnmodifiableList()));
		}
	}

	/** Adds collections that were just created on the server to the model. */
	private void addCollections(final String database, final String... added) {
		final List<String> collections = new ArrayList<>(collectionsByDatabase.getOrDefault(database, List.of()));
		for (String c : added) {
			if (!collections.contains(c)) {
				collections.add(c);
			}
		}
		Collections.sort(collections);
		collectionsByDatabase.put(database, Collections.unmodifiableList(collections));
	}

	/** Renames a collection on the server and in the model. */
	public void renameCollection(final String database, final String collection, final String newName) {
		getDatabase(database).getCollection(collection).renameCollection(new MongoNamespace(database, newName));
		removeCollection(database, collection);
		addCollections(database, newName);
	}

	/** Adds the two collections of a GridFS bucket just created on the server to the model. */
	public void createBucket(final String database, final String bucket) {
		addCollections(database, bucket + ".chunks", bucket + ".files");
	}

	/** Drops a GridFS bucket (its files and chunks collections) on the server and in the model. */
	public void dropBucket(final String database, final String bucket) {
		GridFSBuckets.create(getDatabase(database), bucket).drop();
		removeCollection(database, bucket + ".files");
		removeCollection(database, bucket + ".chunks");
	}

	// =====================================================================================
	// collection statistics

	/** The statistics of this connection's collections, each read at most once a minute. */
	public synchronized ServerStatsCache getStats() {
		if (stats == null) {
			stats = new ServerStatsCache(this);
		}
		return stats;
	}

	public ServerStatsCache getCache() {
		return getStats();
	}

	public StatsLoader getStatsLoader() {
		return STATS_LOADER;
	}

	/** Reloading of databases and collection statistics, as the connection tree asks for them. */
	public ConnectionCommands getCommands() {
		return new ConnectionCommands(this);
	}

	// =====================================================================================
	// tools

	/**
	 * The mongo shell this connection's shells run: the one set in the preferences, else the
	 * bundled one, else the one on the PATH.
	 */
	public ShellSource getShellSource() {
		return ShellFactory.resolveDefault();
	}

	/** Where the mongodump that dumps this connection's data lives, as resolver finds it. */
	public ToolLocation getToolLocation(final ToolResolver resolver) {
		return resolver.resolveTool("mongodump");
	}

	/** Where the mongorestore that restores into this connection lives, as resolver finds it. */
	public ToolLocation locateTool(final ToolResolver resolver) {
		return resolver.resolveTool("mongorestore");
	}

	/** The index names of a collection, read in the background with the given listIndexes command. */
	public ListenableFuture<List<String>> loadIndexNames(final String database,
			final String collection, final Document listIndexes) {
		final SettableFuture<List<String>> result = SettableFuture.create();
		CompletableFuture.runAsync(() -> {
			try {
				final Document reply = getDatabase(database).runCommand(listIndexes);
				final List<String> names = new ArrayList<>();
				for (Document index : reply.get("cursor", Document.class).getList("firstBatch", Document.class)) {
					names.add(index.getString("name"));
				}
				result.set(names);
			} catch (RuntimeException e) {
				result.setException(e);
			}
		});
		return result;
	}

	public void loadCollectionNames(final String database, final Consumer<Throwable> done) {
		loadDatabase(database, done);
	}

	/**
	 * Reloads a database's collections and views in the background; done gets null on success or
	 * the failure.
	 */
	public void loadDatabase(final String database, final Consumer<Throwable> done) {
		CompletableFuture.runAsync(() -> listCollectionNames(database)).whenComplete((r, e) -> done.accept(unwrap(e)));
	}

	/** Reloads the views of a database (same as loading the database). */
	public void loadView(final String database, final Consumer<Throwable> done) {
		loadDatabase(database, done);
	}

	/**
	 * The views of a database when the model holds them: then they are returned and done is not
	 * called. Otherwise null, and the views are read in the background; done gets null on success
	 * or the failure.
	 */
	public List<ViewInfo> loadViews(final String database, final Consumer<Throwable> done) {
		final List<ViewInfo> views = viewsByDatabase.get(database);
		if (views != null) {
			return views;
		}
		loadDatabase(database, done);
		return null;
	}

	/**
	 * The collection names of a database (with the view names when withViews) when the model holds
	 * them: then they are returned and done is not called. Otherwise null, and the names are read
	 * in the background; done gets null on success or the failure.
	 */
	public List<String> loadCollections(final String database, final boolean withViews,
			final Consumer<Throwable> done) {
		if (!collectionsByDatabase.containsKey(database)) {
			loadDatabase(database, done);
			return null;
		}
		return getCollectionNames(database, withViews);
	}

	/**
	 * Creates a collection on the server and adds it to the model. A capped collection gets the
	 * smallest size the server allows (4096 bytes), the user resizes it later. fields are the
	 * fields the user named for it; MongoDB collections have no fixed fields, so they are only
	 * logged.
	 */
	public void createCollection(final String database, final String collection, final Boolean capped,
			final List<t3.utils.nodes.FieldInfo> fields) {
		final com.mongodb.client.model.CreateCollectionOptions options = new com.mongodb.client.model.CreateCollectionOptions();
		if (Boolean.TRUE.equals(capped)) {
			options.capped(true).sizeInBytes(4096);
		}
		getDatabase(database).createCollection(collection, options);
		addCollections(database, collection);
		Logger.debug("Created {}.{} with fields {}", database, collection,
				fields == null ? List.of() : fields.stream().map(t3.utils.nodes.FieldInfo::getName).collect(Collectors.toList()));
	}

	/**
	 * Settings for a direct connection to one member of this replica set: a copy of these
	 * settings (no live state) pointed at the member alone, with an id of its own so that saving
	 * it does not replace the replica set entry.
	 */
	public Connection3 createReplicaConnection(final ReplicaQuery member) {
		final Connection3 direct = copy();
		direct.setId(UUID.randomUUID());
		direct.setReplicaQuery(member);
		direct.setReplicaSet("");
		return direct;
	}

	/**
	 * Reloads the collection list of the database that holds collection, after the collection or
	 * its indexes changed; system tells a system collection, which never shows as a view.
	 */
	public void reloadCollection(final String database, final String collection, final boolean system,
			final Consumer<Throwable> done) {
		Logger.debug("Reloading {}.{} (system: {})", database, collection, system);
		loadDatabase(database, done);
	}

	private static Throwable unwrap(final Throwable e) {
		return e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
	}

	/**
	 * Whether collection history is switched off for a collection; a collection keeps history
	 * until it is switched off for it.
	 */
	@Override
	public Optional<Boolean> findSetting(final String database, final String collection) {
		return Optional.of(historyDisabled.getOrDefault(database + "." + collection, false));
	}

	public void setHistoryDisabled(final String database, final String collection, final boolean disabled) {
		historyDisabled.put(database + "." + collection, disabled);
	}

	// =====================================================================================
	// labels and names shared by the tabs

	/** System collections ("system.*") and every collection of admin, config and local. */
	public static boolean isSystemCollection(final String database, final String collection) {
		return collection != null && collection.startsWith("system.")
				|| "admin".equals(database) || "config".equals(database) || "local".equals(database);
	}

	/** Same test as {@link #isSystemCollection}, under the name the index tasks use. */
	public static boolean collectionKey(final String database, final String collection) {
		return isSystemCollection(database, collection);
	}

	/** Same test as {@link #isSystemCollection}, under the name the index changes use. */
	public static boolean toNamespace(final String database, final String collection) {
		return isSystemCollection(database, collection);
	}

	/** The listIndexes command for a collection. */
	public static Document createIndexQuery(final String database, final String collection) {
		return new Document("listIndexes", collection);
	}

	/** The database name for an export, the connection's default database when none is given. */
	public static String databaseNameFor(final Connection2 connection, final String database) {
		return !Strings.isNullOrEmpty(database) || connection == null ? Strings.nullToEmpty(database)
				: connection.getDefaultDatabase();
	}

	/** The collection name for an export; a qualified name "db.coll" loses its database part. */
	public static String collectionNameFor(final Connection2 connection, final String database, final String collection) {
		final String c = Strings.nullToEmpty(collection);
		final String db = databaseNameFor(connection, database);
		return !db.isEmpty() && c.startsWith(db + ".") ? c.substring(db.length() + 1) : c;
	}

	/** The database name, with " (read-only)" decorated when the connection is locked. */
	public static StyledString formatDatabaseLabel(final Connection2 connection, final String database) {
		final StyledString s = new StyledString(Strings.nullToEmpty(database));
		if (connection != null && connection.isReadOnly()) {
			s.append(" (read-only)", StyledString.DECORATIONS_STYLER);
		}
		return s;
	}

	public static StyledString formatDatabaseName(final Connection2 connection, final String database) {
		return formatDatabaseLabel(connection, database);
	}

	public static StyledString formatDatabase(final Connection2 connection, final String database) {
		return formatDatabaseLabel(connection, database);
	}

	public static StyledString databaseLabel(final Connection2 connection, final String database) {
		return formatDatabaseLabel(connection, database);
	}

	public static StyledString describeDatabase(final Connection2 connection, final String database) {
		return formatDatabaseLabel(connection, database);
	}

	/** The collection name, with system collections shown as qualifier text. */
	public static StyledString formatCollectionLabel(final Connection2 connection, final String database,
			final String collection) {
		final String c = Strings.nullToEmpty(collection);
		return isSystemCollection(database, c) ? new StyledString(c, StyledString.QUALIFIER_STYLER) : new StyledString(c);
	}

	public static StyledString formatCollectionName(final Connection2 connection, final String database,
			final String collection) {
		return formatCollectionLabel(connection, database, collection);
	}

	public static StyledString collectionLabel(final Connection2 connection, final String database,
			final String collection) {
		return formatCollectionLabel(connection, database, collection);
	}

	public static StyledString describeCollection(final Connection2 connection, final String database,
			final String collection) {
		return formatCollectionLabel(connection, database, collection);
	}

	/** "database.collection" as a tab or document set title. */
	public static StyledString toStyledString(final Connection2 connection, final String database,
			final String collection) {
		return formatDatabaseLabel(connection, database).append(".")
				.append(formatCollectionLabel(connection, database, collection));
	}

	/** The help context of a database tab: "database @ connection". */
	public static String getDatabaseContext(final Connection2 connection, final String database) {
		return Strings.nullToEmpty(database) + (connection == null ? "" : " @ " + connection.getDisplayName());
	}

	public static String getCollectionContext(final Connection2 connection, final String database,
			final String collection) {
		return Strings.nullToEmpty(database) + "." + Strings.nullToEmpty(collection)
				+ (connection == null ? "" : " @ " + connection.getDisplayName());
	}

	/** The database part of a tab's help context, as {@link #getDatabaseContext}. */
	public static String tabKey(final Connection2 connection, final String database) {
		return getDatabaseContext(connection, database);
	}

	/** The collection part of a tab's help context, as {@link #getCollectionContext}. */
	public static String tabKeyFor(final Connection2 connection, final String database, final String collection) {
		return getCollectionContext(connection, database, collection);
	}

	/** The key that tells a tab apart: the connection, the database, the collection and the kind of tab. */
	public static String createTabKey(final Connection connection, final String collection, final String database,
			final NodeKind kind) {
		return (connection == null ? "" : connection.getId().toString()) + "/" + Strings.nullToEmpty(database) + "/"
				+ Strings.nullToEmpty(collection) + "/" + kind.name();
	}

	public Instant getLastAccessed() {
		return lastAccessed;
	}

	public void setLastAccessed(final Instant when) {
		this.lastAccessed = when;
	}

	/** The name of the quick connect action (an ActionIds constant); empty for none. */
	public String getQuickConnectActionName() {
		return quickConnectAction;
	}

	public void setQuickConnectActionName(final String actionName) {
		this.quickConnectAction = Strings.nullToEmpty(actionName);
	}

	/** The quick connect action that opens this connection; null for none. */
	public ActionIds getActionId() {
		return quickConnectAction.isEmpty() ? null : ActionIds.valueOf(quickConnectAction);
	}

	/**
	 * The quick connect action of the saved connection whose id is key; null when it has none or
	 * key is not a connection id.
	 */
	public static ActionIds shortcutFor(final String key) {
		final UUID savedId;
		try {
			savedId = UUID.fromString(Strings.nullToEmpty(key));
		} catch (IllegalArgumentException e) {
			return null;
		}
		return ConnectionStore.getDefault().find(savedId).map(Connection::getActionId).orElse(null);
	}

	// =====================================================================================
	// storing

	/** The settings as a document, the form the connection store writes. Secrets are not included. */
	public Document toDocument() {
		final Document d = new Document();
		d.put("id", id.toString());
		putIf(d, "parentId", parentId);
		putIf(d, "sharedUuid", sharedUuid);
		d.put("name", name);
		d.put("group", group);
		d.put("enabled", enabled);
		d.put("type", connectionType.name());
		d.put("hosts", new ArrayList<>(hosts));
		d.put("srvHost", srvHost);
		d.put("replicaSet", replicaSet);
		d.put("loadBalanced", loadBalanced);
		d.put("ipv6", useIpv6);
		d.put("appName", appName);
		d.put("authMechanism", authMechanism.name());
		d.put("authSource", authSource);
		d.put("userName", userName);
		d.put("realm", realm);
		d.put("kdc", kdc);
		d.put("serviceName", serviceName);
		d.put("canonicalizeHostname", canonicalizeHostname);
		d.put("visibleDatabases", Arrays.asList(visibleDatabases));
		d.put("showRoleDatabases", showRoleDatabases);
		d.put("showAuthDatabase", showAuthDatabase);
		d.put("oidc", oidcSettings.toDocument());
		d.put("tls", tlsEnabled);
		d.put("tlsCaSource", tlsCaSource.toString());
		d.put("tlsCaFile", tlsCaFile);
		d.put("clientCertificate", clientCertificatePath);
		d.put("clientKey", clientKeyPath);
		d.put("clientKeyPasswordProtected", clientKeyPasswordProtected);
		d.put("tlsAllowInvalidHostnames", tlsAllowInvalidHostnames);
		d.put("tlsVersion", tlsVersion.getProtocol());
		d.put("sniHostName", sniHostName);
		d.put("ssh", sshEnabled);
		d.put("sshHost", sshHost);
		d.put("sshPort", sshPort);
		d.put("sshUser", sshUser);
		d.put("sshKeyAuth", sshKeyAuth);
		d.put("sshKeyFile", sshKeyFile);
		d.put("proxyHost", proxyHost);
		d.put("proxyPort", proxyPort);
		d.put("readPreference", readPreference);
		d.put("readPrefTagSets", readPrefTagSets);
		d.put("writeConcernW", writeConcernW);
		putIf(d, "writeConcernTimeoutMs", writeConcernTimeoutMs);
		putIf(d, "writeConcernJournal", writeConcernJournal);
		d.put("retryWrites", retryWrites);
		d.put("readOnly", readOnly);
		d.put("restricted", restricted);
		d.put("pageSize", pageSize);
		if (color != null) {
			d.put("color", List.of(color.red, color.green, color.blue));
		}
		d.put("nodeColors", nodeColors.toDocuments());
		d.put("defaultDatabase", defaultDatabase);
		d.put("quickConnect", quickConnectAction);
		d.put("treeView", treeView);
		d.put("maxDocumentsToScan", maxDocumentsToScan);
		putIf(d, "lastAccessed", lastAccessed == null ? null : lastAccessed.toString());
		d.put("historyDisabled", new Document(new LinkedHashMap<String, Object>(historyDisabled)));
		return d;
	}

	private static void putIf(final Document d, final String key, final Object value) {
		if (value != null) {
			d.put(key, value instanceof UUID ? value.toString() : value);
		}
	}

	/** Reads settings written by {@link #toDocument}; missing keys keep their defaults. */
	public static Connection3 fromDocument(final Document d) {
		final Connection3 result = new Connection3();
		final Connection c = result;
		c.id = UUID.fromString(d.getString("id"));
		c.parentId = uuid(d.getString("parentId"));
		c.sharedUuid = uuid(d.getString("sharedUuid"));
		c.name = d.get("name", c.name);
		c.group = d.get("group", c.group);
		c.enabled = d.get("enabled", c.enabled);
		c.connectionType = ConnectionType.valueOf(d.get("type", c.connectionType.name()));
		c.hosts = new ArrayList<>(d.getList("hosts", String.class, c.hosts));
		c.srvHost = d.get("srvHost", c.srvHost);
		c.replicaSet = d.get("replicaSet", c.replicaSet);
		c.loadBalanced = d.get("loadBalanced", c.loadBalanced);
		c.useIpv6 = d.get("ipv6", c.useIpv6);
		c.appName = d.get("appName", c.appName);
		c.authMechanism = AuthMechanism.valueOf(d.get("authMechanism", c.authMechanism.name()));
		c.authSource = d.get("authSource", c.authSource);
		c.userName = d.get("userName", c.userName);
		c.realm = d.get("realm", c.realm);
		c.kdc = d.get("kdc", c.kdc);
		c.serviceName = d.get("serviceName", c.serviceName);
		c.canonicalizeHostname = d.get("canonicalizeHostname", c.canonicalizeHostname);
		c.visibleDatabases = d.getList("visibleDatabases", String.class, List.of()).toArray(new String[0]);
		c.showRoleDatabases = d.get("showRoleDatabases", c.showRoleDatabases);
		c.showAuthDatabase = d.get("showAuthDatabase", c.showAuthDatabase);
		final Document oidc = d.get("oidc", Document.class);
		if (oidc != null) {
			c.oidcSettings.readFrom(oidc);
		}
		c.tlsEnabled = d.get("tls", c.tlsEnabled);
		c.tlsCaSource = TrustStoreSource.fromString(d.get("tlsCaSource", c.tlsCaSource.toString()));
		c.tlsCaFile = d.get("tlsCaFile", c.tlsCaFile);
		c.clientCertificatePath = d.get("clientCertificate", c.clientCertificatePath);
		c.clientKeyPath = d.get("clientKey", c.clientKeyPath);
		c.clientKeyPasswordProtected = d.get("clientKeyPasswordProtected", c.clientKeyPasswordProtected);
		c.tlsAllowInvalidHostnames = d.get("tlsAllowInvalidHostnames", c.tlsAllowInvalidHostnames);
		final TlsVersion tls = TlsVersion.fromProtocol(d.getString("tlsVersion"));
		c.tlsVersion = tls == null ? c.tlsVersion : tls;
		c.sniHostName = d.get("sniHostName", c.sniHostName);
		c.sshEnabled = d.get("ssh", c.sshEnabled);
		c.sshHost = d.get("sshHost", c.sshHost);
		c.sshPort = d.get("sshPort", c.sshPort);
		c.sshUser = d.get("sshUser", c.sshUser);
		c.sshKeyAuth = d.get("sshKeyAuth", c.sshKeyAuth);
		c.sshKeyFile = d.get("sshKeyFile", c.sshKeyFile);
		c.proxyHost = d.get("proxyHost", c.proxyHost);
		c.proxyPort = d.get("proxyPort", c.proxyPort);
		c.readPreference = d.get("readPreference", c.readPreference);
		c.readPrefTagSets = d.get("readPrefTagSets", c.readPrefTagSets);
		c.writeConcernW = d.get("writeConcernW", c.writeConcernW);
		c.writeConcernTimeoutMs = d.getInteger("writeConcernTimeoutMs");
		c.writeConcernJournal = d.getBoolean("writeConcernJournal");
		c.retryWrites = d.get("retryWrites", c.retryWrites);
		c.readOnly = d.get("readOnly", c.readOnly);
		c.restricted = d.get("restricted", c.restricted);
		c.pageSize = d.get("pageSize", c.pageSize);
		final List<Integer> rgb = d.getList("color", Integer.class);
		c.color = rgb == null || rgb.size() != 3 ? null : new RGB(rgb.get(0), rgb.get(1), rgb.get(2));
		c.nodeColors.readFrom(d.getList("nodeColors", Document.class, List.of()));
		c.defaultDatabase = d.get("defaultDatabase", c.defaultDatabase);
		c.quickConnectAction = d.get("quickConnect", c.quickConnectAction);
		c.treeView = d.get("treeView", c.treeView);
		c.maxDocumentsToScan = d.get("maxDocumentsToScan", c.maxDocumentsToScan);
		c.lastAccessed = d.getString("lastAccessed") == null ? null : Instant.parse(d.getString("lastAccessed"));
		final Document history = d.get("historyDisabled", Document.class);
		if (history != null) {
			history.forEach((k, v) -> c.historyDisabled.put(k, (Boolean) v));
		}
		return result;
	}

	/**
	 * The settings as JSON, as a shared folder or a Quick Share carries them: what the store writes,
	 * with the password when the connection keeps one. Sharing strips it from the copy it sends
	 * unless the user chose to copy it (ResourceChangeFunction).
	 */
	@Override
	public String getText() {
		final Document d = toDocument();
		if (password.length > 0) {
			d.put("password", new String(password));
		}
		return d.toJson();
	}

	/** A connection from the text {@link #getText} wrote. */
	public static Connection3 fromText(final String json) {
		final Document d = Document.parse(json);
		final Connection3 c = fromDocument(d);
		final String secret = d.getString("password");
		if (secret != null) {
			c.setPassword(secret.toCharArray());
		}
		return c;
	}

	/** A group of connections is a folder of the shared items. */
	@Override
	public boolean isOpen() {
		return group;
	}

	@Override
	public Connection3 createBlank() {
		return new Connection3();
	}

	private static UUID uuid(final String s) {
		return Strings.isNullOrEmpty(s) ? null : UUID.fromString(s);
	}

	/** Secrets by name, stored apart from the settings (encrypted by the store). */
	Map<String, char[]> getSecrets() {
		final Map<String, char[]> m = new LinkedHashMap<>();
		m.put("password", password.clone());
		m.put("clientKeyPassword", clientKeyPassword.clone());
		m.put("sshPassword", sshPassword.clone());
		m.put("sshPassphrase", sshPassphrase.clone());
		return m;
	}

	void setSecrets(final Map<String, char[]> secrets) {
		setPassword(secrets.get("password"));
		setClientKeyPassword(secrets.get("clientKeyPassword"));
		setSshPassword(secrets.get("sshPassword"));
		setSshPassphrase(secrets.get("sshPassphrase"));
	}

	@Override
	public String toString() {
		return getDisplayName() + " [" + getServerAddress() + "]";
	}

}
