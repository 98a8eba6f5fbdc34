/*
 * Progress dialog that starts a schema scan of one collection as soon as it is built. When the
 * scan reports done without being cancelled, it shows the resulting document on the UI thread.
 */
package app.compare.sync.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.BaseProgressDialog;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.scanner.IndexLoaderImpl;

public class CompareProgressDialog extends BaseProgressDialog implements SchemaScanListener
{
	private SchemaScanner comparer = new IndexLoaderImpl();

	public CompareProgressDialog(
		Shell parentShell,
		Connection2 connection,
		String databaseName,
		String collectionName )
	{
		super( parentShell, null );

		// This dialog is passed as the listener while it is still being constructed.
		comparer.scan( connection, databaseName, collectionName, 3, this );
	}

	@Override
	public void schemaScanDone(
		final DocumentField documentField,
		final boolean canceled )
	{
		// The scan callback may arrive off the UI thread, so the widget work is posted to the
		// display.
		Display.getDefault().asyncExec( () ->
		{
			if( !canceled )
			{
				showDocument( documentField );
			}
		});
	}
}
