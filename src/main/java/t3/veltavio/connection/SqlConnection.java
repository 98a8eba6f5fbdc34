package t3.veltavio.connection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.base.Strings;

import app.utils.connman.ClientSettings;
import app.utils.connman.SharedConnection;
import app.veltavio.SqlFormat;
import t3.utils.ai.credentials.SecretHolder;
import t3.utils.ssh.SshConfig;
import t3.veltavio.config.SqlConnectionInfo;

/**
 * A saved connection to a SQL server, the source or target of the SQL migrations: its dialect,
 * address, database, login and optional SSH tunnel. SqlConnectionManager keeps these entries (as
 * XML), the explorer and team sharing see them as {@link ClientSettings}. The password is kept
 * encrypted, as the settings store it.
 */
public class SqlConnection extends SharedConnection implements SqlConnectionInfo {

	private UUID uuid = UUID.randomUUID();
	private UUID sharedUuid;
	private String name = "";
	private SqlFormat dialect = SqlFormat.MYSQL;
	private String host = "";
	private int port;
	private String databaseName = "";
	private String user = "";
	private SecretHolder password = new SecretHolder();
	private SshConfig sshConfig;
	private boolean local = true;
	private boolean unwrapRemote;
	private boolean trustServerCertificate;
	private Map<String, String> extraProperties = new LinkedHashMap<>();

	@Override
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public UUID getSharedUuid() {
		return sharedUuid;
	}

	@Override
	public void setSharedUuid(UUID uuid) {
		this.sharedUuid = uuid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = Strings.nullToEmpty(name);
	}

	/** The name, or the server address for an entry without one. */
	@Override
	public String getDisplayName() {
		return Strings.isNullOrEmpty(name) ? getServerAddress() : name;
	}

	/** The SQL dialect of the server. */
	public SqlFormat getDialect() {
		return dialect;
	}

	public String getHost() {
		return host;
	}

	public void setDialect(SqlFormat dialect) {
		this.dialect = dialect;
	}

	public void setHost(String host) {
		this.host = Strings.nullToEmpty(host);
	}

	/** The server's port; 0 for the dialect's default port. */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = Strings.nullToEmpty(user);
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = Strings.nullToEmpty(databaseName);
	}

	/** Whether a SQL Server's TLS certificate is accepted without checking it. */
	public boolean isTrustServerCertificate() {
		return trustServerCertificate;
	}

	/** Further JDBC properties the user set; they override the ones the dialect sets. */
	public Map<String, String> getExtraProperties() {
		// entries loaded from an older file have no map
		return extraProperties == null ? new LinkedHashMap<>() : extraProperties;
	}

	/** The database (for Oracle the service) the connection opens. */
	public String getDatabaseName() {
		return databaseName;
	}

	/** The password, encrypted; an empty holder when none is stored. */
	public SecretHolder getPassword() {
		return password;
	}

	public void setPassword(SecretHolder password) {
		this.password = password == null ? new SecretHolder() : password;
	}

	/** The SSH tunnel the server is reached through; null for a direct connection. */
	public SshConfig getSshConfig() {
		return sshConfig;
	}

	@Override
	public boolean hasUsername() {
		return !Strings.isNullOrEmpty(user);
	}

	@Override
	public boolean hasPassword() {
		return password.getEncrypted().length > 0;
	}

	/** SQL logins are a user name and a password, so the user name can go along alone. */
	@Override
	public boolean supportsUsernameCopy() {
		return true;
	}

	/** An entry without a user name needs the credentials before it is used. */
	@Override
	public boolean requiresUserAuth() {
		return !hasUsername();
	}

	@Override
	public void setLocal(boolean local) {
		this.local = local;
	}

	@Override
	public boolean isUnwrapRemote() {
		return unwrapRemote;
	}

	@Override
	public void setUnwrapRemote(boolean unwrap) {
		this.unwrapRemote = unwrap;
	}

	/** "host:port", or the host alone when no port is set. */
	private String getServerAddress() {
		return port > 0 ? host + ":" + port : host;
	}

	/**
	 * One line for logs and job details: "name [host:port/database] as user (dialect)"; the part in
	 * brackets only with withServer.
	 */
	public String describe(boolean withServer) {
		StringBuilder b = new StringBuilder(getDisplayName());
		if (withServer) {
			b.append(" [").append(getServerAddress());
			if (!Strings.isNullOrEmpty(databaseName)) {
				b.append('/').append(databaseName);
			}
			b.append(']');
		}
		b.append(" as ").append(hasUsername() ? user : "<no user>");
		b.append(" (").append(dialect.getDisplayName()).append(')');
		return b.toString();
	}

	/** The tooltip of the connection's name: dialect, and with withServer address and user. */
	public String getTooltipText(boolean withServer) {
		StringBuilder b = new StringBuilder(getDisplayName()).append('\n').append(dialect.getDisplayName());
		if (withServer) {
			b.append('\n').append("Server: ").append(getServerAddress());
			if (!Strings.isNullOrEmpty(databaseName)) {
				b.append('\n').append("Database: ").append(databaseName);
			}
			b.append('\n').append("User: ").append(hasUsername() ? user : "<none>");
			if (sshConfig != null) {
				b.append('\n').append("SSH tunnel: ").append(sshConfig.getHost()).append(':').append(sshConfig.getPort());
			}
		}
		return b.toString();
	}
}
