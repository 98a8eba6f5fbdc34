/*
 * Opens the help URL from HelpLinks with the platform's default program each time the link widget
 * is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.help.HelpLinks;

class LaunchLinkListener extends SelectionAdapter {
	
	final AuthenticationPanel owner;
	LaunchLinkListener(AuthenticationPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent se) {
		Program.launch(HelpLinks.getHelpUrl());
	}
	
}
