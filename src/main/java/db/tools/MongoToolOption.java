/*
 * Lists command line flags for the MongoDB tools, pairing each flag string with whether it needs a
 * value after it.
 */
package db.tools;

/**
 * Flags and related info for command line options applicable to Mongo tools.
 */
public enum MongoToolOption {
  /**
   * A takesArgs value of false marks a standalone switch such as --version, whereas HOST's true
   * means a value such as a host name follows --host.
   */
  VERSION("--version", false),
  HOST("--host", true),
  PORT("--port", true),
  AUTHENTICATION_DATABASE("--authenticationDatabase", true),
  AUTHENTICATION_MECHANISM("--authenticationMechanism", true),
  USERNAME("--username", true),
  PASSWORD("--password", true),
  AWS_SESSION_TOKEN("--awsSessionToken", true),
  TLS("--tls", false),
  TLS_CA_FILE("--tlsCAFile", true),
  TLS_ALLOW_INVALID_CERTIFICATES("--tlsAllowInvalidCertificates", false),
  TLS_ALLOW_INVALID_HOSTNAMES("--tlsAllowInvalidHostnames", false),
  TLS_CERTIFICATE_KEY_FILE("--tlsCertificateKeyFile", true),
  TLS_CERTIFICATE_KEY_FILE_PASSWORD("--tlsCertificateKeyFilePassword", true),
  TLS_INSECURE("--tlsInsecure", false),
  /**
   * The ssl-prefixed entries mirror most of the tls ones above under alternative flag names and
   * with the same value requirements; for example, SSL_CA_FILE and TLS_CA_FILE both take a file.
   */
  SSL("--ssl", false),
  SSL_CA_FILE("--sslCAFile", true),
  SSL_ALLOW_INVALID_CERTIFICATES("--sslAllowInvalidCertificates", false),
  SSL_ALLOW_INVALID_HOSTNAMES("--sslAllowInvalidHostnames", false),
  SSL_PEM_KEY_FILE("--sslPEMKeyFile", true),
  SSL_PEM_KEY_PASSWORD("--sslPEMKeyPassword", true),
  WRITE_CONCERN("--writeConcern", true),
  DATABASE("--db", true),
  COLLECTION("--collection", true),
  QUERY("--query", true),
  QUERY_FILE("--queryFile", true),
  READ_PREFERENCE("--readPreference", true),
  FORCE_TABLE_SCAN("--forceTableScan", false),
  OUT("--out", true),
  GZIP("--gzip", false),
  REPAIR("--repair", false),
  ARCHIVE("--archive", true),
  DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles", false),
  EXCLUDE_COLLECTION("--excludeCollection", true),
  NS_INCLUDE("--nsInclude", true),
  EXCLUDE_COLLECTIONS_WITH_PREFIX("--excludeCollectionsWithPrefix", true),
  OPLOG("--oplog", false),
  NUM_PARALLEL_COLLECTIONS("--numParallelCollections", true),
  VERBOSE("--verbose", false),
  RETRY_WRITES("--retryWrites", false);

  private final String flag;
  /**
   * Read through takesArgs(); true means the flag consumes the next argument as its value.
   */
  private final boolean takesArgs;

  private MongoToolOption(String flag, boolean takesArgs) {
    this.flag = flag;
    this.takesArgs = takesArgs;
  }

  public String getFlag() {
    return this.flag;
  }

  public boolean takesArgs() {
    return takesArgs;
  }
}
