package t3.eldanex.gui.schema;

import app.utils.docsview.DocsView;

/**
 * The schema tab, as the main window knows it: the kind of tab its "Schema" view action opens
 * (the schema analysis tab), asked like the other tabs for a documents view.
 */
public interface SchemaTab {

	/** The documents view the tab shows, or null when it shows none. */
	DocsView getDocsView();
}
