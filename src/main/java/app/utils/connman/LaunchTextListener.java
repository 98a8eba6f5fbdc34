/*
 * When its widget is selected, opens the path held in the text field with the desktop's associated
 * program through SWT Program.launch; a null or empty field does nothing.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class LaunchTextListener extends SelectionAdapter
{
	final Text text;
	final ConnectionOwner outer;


	LaunchTextListener( final ConnectionOwner outer, final Text text )
	{
		super();
		this.outer = outer;
		this.text = text;
	}


	@Override
	public void widgetSelected( final SelectionEvent e )
	{
		final String path = text.getText();
		if( !Strings.isNullOrEmpty( path ) )
			Program.launch( path );
	}
}
