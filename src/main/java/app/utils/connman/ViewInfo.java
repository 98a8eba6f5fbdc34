package app.utils.connman;

import org.bson.Document;

/**
 * A view in a connection's model of a database.
 */
public class ViewInfo {

	public final String name;
	/** The collection or view the view reads. */
	public final String source;
	private final Connection3 connection;
	private final String databaseName;
	private final ViewDefinition view;

	ViewInfo(final Connection3 connection, final String databaseName, final String name, final ViewDefinition view) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.name = name;
		this.view = view;
		this.source = view.viewOn;
	}

	/**
	 * A view the user just defined, with the options the server reported for it (viewOn and
	 * pipeline), not yet tied to a connection.
	 */
	public ViewInfo(final ViewSpec spec, final Document options) {
		this(null, null, spec.name, new ViewDefinition(spec.name,
				options != null && options.getString("viewOn") != null ? options.getString("viewOn") : spec.viewOn,
				options != null && options.get("pipeline") != null ? options.getList("pipeline", Document.class) : spec.pipeline));
	}

	public Connection3 getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getName() {
		return name;
	}

	public ViewDefinition getView() {
		return view;
	}

	public ViewDefinition getDefinition() {
		return view;
	}

	/** The view's name as the tree and the task list show it. */
	public org.eclipse.jface.viewers.StyledString getLabel() {
		return new org.eclipse.jface.viewers.StyledString(name);
	}

	/** Takes the view out of its connection's model (after it was dropped on the server). */
	public void remove() {
		if (connection != null) {
			connection.removeView(databaseName, name);
		}
	}
}
