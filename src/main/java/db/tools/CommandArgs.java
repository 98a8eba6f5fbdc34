package db.tools;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import t3.utils.CliArgument;
import t3.utils.CommandOption;

/**
 * Builds the command line arguments that connect a MongoDB tool to a connection, and formats
 * options for the process and for the shell. Arguments a tool does not list in its help output
 * are left out, so older tools get what they understand.
 */
final class CommandArgs {

	private CommandArgs() {
	}

	/**
	 * Where the server is: the connection string when the tool takes --uri, else --host (with the
	 * replica set name, as "rs/host,host"); then the TLS settings.
	 */
	static List<CommandOption> getConnectionArguments(MongoToolExecutable tool, Connection3 connection) {
		List<CommandOption> args = new ArrayList<>();
		if (tool.supportsOption("--uri")) {
			args.add(new CliArgument("--uri", connection.getConnectionString()));
		} else {
			String replicaSet = connection.getReplicaSet();
			String hosts = String.join(",", connection.getHosts());
			args.add(new CliArgument(MongoToolOption.HOST.getFlag(),
					replicaSet == null || replicaSet.isEmpty() ? hosts : replicaSet + "/" + hosts));
		}
		if (connection.isTlsEnabled()) {
			boolean tls = tool.supportsOption(MongoToolOption.TLS.getFlag());
			addFlag(tool, args, tls ? MongoToolOption.TLS : MongoToolOption.SSL);
			String caFile = connection.getTlsCaFile();
			if (caFile != null && !caFile.isEmpty()) {
				addOption(tool, args, tls ? MongoToolOption.TLS_CA_FILE : MongoToolOption.SSL_CA_FILE, caFile);
			}
			String keyFile = connection.getTlsCertificateKeyFile();
			if (keyFile != null && !keyFile.isEmpty()) {
				addOption(tool, args, tls ? MongoToolOption.TLS_CERTIFICATE_KEY_FILE : MongoToolOption.SSL_PEM_KEY_FILE, keyFile);
			}
			if (connection.isTlsAllowInvalidHostnames()) {
				addFlag(tool, args, tls ? MongoToolOption.TLS_ALLOW_INVALID_HOSTNAMES : MongoToolOption.SSL_ALLOW_INVALID_HOSTNAMES);
			}
		}
		return args;
	}

	/**
	 * Who signs in: user name, authentication database and mechanism, for tools that cannot take
	 * them in the connection string. The password is not among them; see
	 * {@link #prepareArguments}.
	 */
	static List<CommandOption> getCredentialArguments(MongoToolExecutable tool, Connection3 connection) {
		List<CommandOption> args = new ArrayList<>();
		AuthMechanism mechanism = connection.getAuthMechanism();
		if (tool.supportsOption("--uri") || mechanism == null || mechanism == AuthMechanism.NONE) {
			return args;
		}
		if (connection.hasUsername()) {
			addOption(tool, args, MongoToolOption.USERNAME, connection.getUserName());
		}
		addOption(tool, args, MongoToolOption.AUTHENTICATION_DATABASE, connection.getAuthDatabase());
		addOption(tool, args, MongoToolOption.AUTHENTICATION_MECHANISM, mechanism.getMechanismName());
		return args;
	}

	/**
	 * The password of the connection, if it has one. Unless passwordOnCommandLine is set, it is
	 * written to a temporary config file the tool reads with --config, so it does not show in the
	 * process list; the returned cleanup deletes that file and must run once the tool has ended.
	 */
	static Pair<Runnable, Collection> prepareArguments(MongoToolExecutable tool, Connection3 connection,
			boolean passwordOnCommandLine) {
		Runnable nothing = () -> {
		};
		AuthMechanism mechanism = connection.getAuthMechanism();
		if (!connection.hasPassword() || mechanism == null || mechanism == AuthMechanism.NONE) {
			return new Pair<>(nothing, Collections.emptyList());
		}
		String password = new String(connection.getPassword());
		if (passwordOnCommandLine || !tool.supportsOption("--config")) {
			return new Pair<>(nothing, List.of(new CliArgument(MongoToolOption.PASSWORD.getFlag(), password)));
		}
		try {
			Path config = Files.createTempFile("tool-config-", ".yaml");
			try {
				Files.setPosixFilePermissions(config, PosixFilePermissions.fromString("rw-------"));
			} catch (UnsupportedOperationException e) {
				Logger.debug("No POSIX permissions for {0}", config);
			}
			try (Writer w = Files.newBufferedWriter(config, StandardCharsets.UTF_8)) {
				w.write("password: \"" + password.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n");
			}
			Runnable delete = () -> {
				try {
					Files.deleteIfExists(config);
				} catch (IOException e) {
					Logger.warn(e, "Could not delete {0}", config);
				}
			};
			return new Pair<>(delete, List.of(new CliArgument("--config", config.toString())));
		} catch (IOException e) {
			throw new MongoToolException("Could not write the tool's config file: " + e.getMessage(), e);
		}
	}

	/** "--name=value" for an option, "--name" for a flag, the value alone for an argument without name. */
	static String toProcessArgument(CommandOption option) {
		if (option.getValue() == null) {
			return option.getName();
		}
		if (option.getName() == null || option.getName().isEmpty()) {
			return option.getValue();
		}
		return option.getName() + "=" + option.getValue();
	}

	/** The shell takes option and value as two words. */
	static List<String> toShellArguments(List<CommandOption> options) {
		List<String> args = new ArrayList<>();
		for (CommandOption option : options) {
			args.add(option.getName());
			if (option.getValue() != null) {
				args.add(option.getValue());
			}
		}
		return args;
	}

	static List<String> toProcessArguments(List<CommandOption> options) {
		return options.stream().map(CommandArgs::toProcessArgument).collect(Collectors.toList());
	}

	private static void addFlag(MongoToolExecutable tool, List<CommandOption> args, MongoToolOption flag) {
		addOption(tool, args, flag, null);
	}

	private static void addOption(MongoToolExecutable tool, List<CommandOption> args, MongoToolOption flag, String value) {
		if (tool.supportsOption(flag.getFlag())) {
			args.add(new CliArgument(flag.getFlag(), value));
		} else {
			Logger.warn("{0} does not support {1}; left out", tool.getPath(), flag.getFlag());
		}
	}
}
