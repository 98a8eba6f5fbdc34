/*
 * A wizard dialog whose close ends the whole process. close asks the ActivationWizard's
 * confirmLeave and exits the JVM with status 0 when it agrees. Otherwise it returns false and the
 * dialog stays open.
 */
package eldanex.mongodb.app;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.postinstall.ActivationWizard;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.gui.wizard.WizardStyle;

class ExitOnCloseWizardDialog extends WizardDialog
{
	final ActivationWizard exitPolicy;

	ExitOnCloseWizardDialog(Shell parentShell, IWizard newWizard, WizardStyle style,
		boolean createOnDemand, boolean multiTab, boolean emptyWizard,
		ActivationWizard exitPolicy)
	{
		super(parentShell, newWizard, style, createOnDemand,
			multiTab, emptyWizard
		);

		this.exitPolicy = exitPolicy;
	}

	@Override
	public boolean close()
	{
		if( exitPolicy.confirmLeave() )
		{
			System.exit( 0 );
			return super.close();
		}

		return false;
	}
}
