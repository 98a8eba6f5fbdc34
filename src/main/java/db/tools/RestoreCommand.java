package db.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.utils.connman.Connection3;
import t3.utils.CommandOption;

/**
 * One run of a MongoDB tool against a connection, put together option by option and started with
 * {@link #build()}. Options the tool does not support are refused as they are added.
 */
public class RestoreCommand {

	private final MongoToolExecutable tool;
	private final Connection3 connection;
	private final List<CommandOption> options = new ArrayList<>();
	private String source;

	public RestoreCommand(MongoToolExecutable tool, Connection3 connection) {
		this.tool = tool;
		this.connection = connection;
	}

	/** Restricts the run to the namespaces matching ns ("db.coll", "db.*"); null for all. */
	public void setNamespace(String ns) {
		if (ns != null && !ns.isEmpty()) {
			addOption(tool.flagOption(MongoToolOption.NS_INCLUDE, ns));
		}
	}

	/** The dump folder or .bson file read by the run. */
	public void setSource(String source) {
		this.source = source;
	}

	/** Adds an option, checking that the tool supports it. */
	public void addOption(CommandOption option) {
		options.add(tool.revalidateOption(option));
	}

	public void addOptions(Collection<? extends CommandOption> added) {
		added.forEach(this::addOption);
	}

	public boolean hasOption(MongoToolOption option) {
		return options.stream().anyMatch(o -> option.getFlag().equals(o.getName()));
	}

	/** The tool's file name, e.g. mongorestore. */
	public String getName() {
		return tool.getPath().getFileName().toString();
	}

	/** Starts the tool with the connection arguments, the options and the source, in that order. */
	public ToolProcess build() throws ToolException {
		List<CommandOption> args = new ArrayList<>(options);
		if (source != null) {
			args.add(new CommandOption("", source));
		}
		return tool.startProcess(connection, args);
	}
}
