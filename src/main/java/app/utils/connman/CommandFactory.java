package app.utils.connman;

import java.util.ArrayList;

import org.bson.Document;

/**
 * Makes the create command for a copy of a view. The command starts with "create" (the server
 * reads the first key as the command name), so a caller may put another name in that key without
 * moving it.
 */
public class CommandFactory {

	private final ViewSpec view;

	public CommandFactory(final ViewSpec view) {
		this.view = view;
	}

	/** A new command each time: create the view with the source's viewOn and pipeline. */
	public Document createCommand() {
		return new Document("create", view.name).append("viewOn", view.viewOn).append("pipeline", new ArrayList<>(view.pipeline));
	}
}
