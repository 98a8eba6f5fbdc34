/*
 * Selection listener that runs apply() on the CopyFormat passed at construction each time the
 * widget it is attached to is selected.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ApplyOnSelectListener extends SelectionAdapter {

	final CopyFormat target;
	final ProjectionEditorHost owner;

	public ApplyOnSelectListener(final ProjectionEditorHost host, CopyFormat format) {
		super();
		owner = host;
		target = format;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		target.apply();
	}
}
