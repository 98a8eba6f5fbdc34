/*
 * Holds the settings shared by the index dialog's panels: the mode flags, server version, source
 * document, namespace and the replaceable IndexModel. It relays change events to listeners through
 * EventNotifierBase. The action label and title are fixed at construction from the mode flags.
 */
package t3.eldanex.gui.index2;

import t3.eldanex.gui.index.IndexEvent;
import t3.eldanex.gui.index.tree.IndexModel;
import t3.eldanex.gui.sqlexport.EventNotifierBase;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;

public class IndexDialogContext extends EventNotifierBase {

	/**
	 * The only field with a setter; it is null until setModel runs, and GeoOptionsPanel reads it
	 * on every edit.
	 */
	private IndexModel model;

	private final boolean createMode;
	private final boolean readOnly;
	private final ServerVersion serverVersion;
	private final DocumentField document;
	private final String namespace;
	private final String actionLabel;
	private String title;
	private final boolean allowEdit;

	public IndexDialogContext(boolean createMode, boolean readOnly, ServerVersion serverVersion, DocumentField document, String namespace, boolean allowEdit, boolean clustered) {
		this.createMode = createMode;
		this.readOnly = readOnly;
		this.serverVersion = serverVersion;
		this.document = document;
		this.namespace = namespace;
		// readOnly wins over createMode here, but createMode wins in the title below. With both
		// true, the label is "OK" and the title is "Add index".
		this.actionLabel = readOnly ? "OK" : createMode ? "Create index" : "Drop and recreate index";
		this.title = createMode ? "Add index" : readOnly ? "View details" : "Edit index";
		// The clustered flag only appends " (Clustered Index)" to the title, giving for example
		// "Edit index (Clustered Index)".
		if (clustered)
		    this.title += " (Clustered Index)";
		this.allowEdit = allowEdit;
	}
	public IndexDialogContext(boolean createMode, boolean readOnly, ServerVersion serverVersion, DocumentField document, String namespace, boolean allowEdit) {
	    // Convenience form for non-clustered indexes, passing false for clustered.
	    this(createMode, readOnly, serverVersion, document, namespace, allowEdit, false);
	}

	public void setModel(IndexModel model) {
		this.model = model;
	}

	public IndexModel getModel() {
		return model;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isCreateMode() {
		return createMode;
	}

	public ServerVersion getServerVersion() {
		return serverVersion;
	}

	public DocumentField getDocument() {
		return document;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public String getTitle() {
		return title;
	}

	public String getNamespace() {
		return namespace;
	}

	public boolean isAllowEdit() {
		return allowEdit;
	}

	/**
	 * Checks specifically for server 4.4 or newer.
	 */
	public boolean isServerVersionAtLeast() {
		return serverVersion.isAtLeast(ServerVersion.of(4, 4));
	}

	public void notifyChanged() {
		fire(IndexEvent.INDEX_INFO_CHANGED);
	}

	/**
	 * Same as notifyChanged, but fires INDEX_INFO_CHANGED_FORCEFUL instead.
	 */
	public void notifyChangedForced() {
		fire(IndexEvent.INDEX_INFO_CHANGED_FORCEFUL);
	}
}
