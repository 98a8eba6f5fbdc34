/*
 * Shows a JFace message dialog whose buttons answer a JAAS confirmation callback. The button
 * labels come from the callback's options, and pressing one records its index as the callback's
 * selection before the dialog closes.
 */
package app.utils.connman.kerberos;

import javax.security.auth.callback.ConfirmationCallback;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog that reports the pressed button to a confirmation callback.
 */
class ConfirmDialog extends MessageDialog {

	final ConfirmationCallback callback;
	final KerberosCallbackHandler handler;
		
	ConfirmDialog( KerberosCallbackHandler handler, Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, 
			ConfirmationCallback callback) {

		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex );
		
		this.handler = handler;
		this.callback = callback;
		
	}
	
	/**
	 * Replaces the default handling, so the button id, which MessageDialog assigns as the label's
	 * index, becomes the selected option index.
	 */
	@Override
	protected void buttonPressed( int buttonId ) {		
		this.callback.setSelectedIndex( buttonId );
		this.close();
	}	
}
