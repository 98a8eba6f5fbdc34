/*
 * Wraps a ShellSource as a runnable shell executable and tells mongo from mongosh by the
 * executable's file name. That choice decides how version output is parsed. The base arguments
 * start the shell with the connection arguments, with no rc file and with no initial database
 * connection.
 */
package db.tools;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import t3.utils.CliArgument;
import t3.utils.Platform;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ShellVersion;
import t3.utils.shell2.ShellSource;

/**
 * Representation of the mongo shell executable for use with server connections.
 */
public class MongoShellCommand extends MongoToolExecutable {
  private ShellSource source;

  public static MongoShellCommand fromConnection(Connection3 connection) throws ToolException, t3.utils.shell2.ShellException {
    return new MongoShellCommand(connection.getShellSource());
  }

  public static MongoShellCommand wrap(ShellSource source) throws t3.utils.shell2.ShellException {
    return new MongoShellCommand(source, true);
  }

  protected MongoShellCommand(ShellSource s) throws t3.utils.shell2.ShellException, ToolException {
    super(s.locate(), s.getVersionString());
    this.source = s;
  }

  /**
   * When the flag is true, as wrap passes it, the superclass gets a null version instead of the
   * source's version string.
   */
  protected MongoShellCommand(ShellSource s, boolean ignored) throws t3.utils.shell2.ShellException, ToolException {
    super(s.locate(), ignored ? null : s.getVersionString());
    this.source = s;
  }

  public ShellSource getSource() {
    return this.source;
  }

  public boolean isMongo() {
    Path path = this.getPath();
    // Path.endsWith with a string compares whole name elements, so getFileName().endsWith("mongo")
    // is true only for a file named exactly mongo, for example /opt/bin/mongo but not
    // /opt/bin/mongosh; the second check accepts a last element of mongo.exe.
    return (path.getFileName().endsWith("mongo") || path.endsWith("mongo.exe"));
  }

  public boolean isMongosh() {
    Path path = this.getPath();
    return (path.getFileName().endsWith("mongosh") || path.endsWith("mongosh.exe"));
  }

  /**
   * True only for mongosh whose version is the literal Auto-detect.
   */
  public Boolean isMongoshAutoDetect() {
    return isMongosh() && "Auto-detect".equals(this.getVersion());
  }

  public Boolean isNotAutoDetect() { return !"Auto-detect".equals(this.getVersion()); }

  @Override protected List formatArguments(List original) {
    return CommandArgs.toShellArguments(original);
  }

  @Override protected ShellVersion parseVersion(String executableVersion) {
    if (isMongosh()) {
      return ShellVersion.ofMongosh(executableVersion);
    } else {
      return ShellVersion.ofMongo(executableVersion);
    }
  }

  @Override protected List getBaseArguments(Connection3 connection) {
    List args = new ArrayList(CommandArgs.getConnectionArguments(this, connection));
    if (connection.useIpv6()) {
      // Explicitly request IPv6 when the connection uses it.
      args.add(new CliArgument("--ipv6"));
    }
    // The resulting order is connection arguments, the optional --ipv6, --norc, --nodb, and then
    // the optional OIDC flow.
    args.add(new CliArgument("--norc"));
    args.add(new CliArgument("--nodb"));
    // The device authorization flow is requested only for OIDC connections whose settings enable
    // device auth.
    if (connection.getAuthMechanism() == AuthMechanism.OIDC && connection.getOidcSettings().isDeviceAuth()) {
      args.add(new CliArgument("--oidcFlows", "device-auth"));
    }
    return args;
  }
  @Override protected ProcessBuilder createProcessBuilder(List fullArgs) {
    List arguments = new ArrayList();
    if (Platform.isArmMacOs()) {
      arguments.add("arch -x86_64");
    }
    return super.buildProcessBuilder(arguments, fullArgs);
  }
}
