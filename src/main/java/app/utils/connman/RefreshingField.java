/*
 * An SshSettingsField that, after the superclass has handled being shown or hidden, tells the
 * owning page's settings to refresh from their current value.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.widgets.fields.options.FieldOptions;
import t3.eldanex.gui.widgets.support.GuiContext;
import t3.utils.ssh.SshSettingsField;

class RefreshingField extends SshSettingsField
{
	final ConnectionDialogPage outer;


	RefreshingField( final ConnectionDialogPage outer, final Composite parent, final FieldOptions options,
	                 final GuiContext gui, final String encrypted )
	{
		super( parent, options, gui, encrypted );
		this.outer = outer;
	}


	@Override
	protected void onVisibilityChanged( final boolean isVisible )
	{
		super.onVisibilityChanged( isVisible );
		outer.owner.settings.refresh( outer.owner.settings.getCurrent() );
	}
}
