/*
 * Starts profiling when the on button becomes selected and the license check passes. It clears the
 * off button, disables the controls and refresh, marks the request on the panel, and calls
 * startProfiling.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.LicenseCheck;
import t3.utils.LicenseFeature;

/**
 * Profiling toggle listener.
 *
 */
class ProfilingToggleListener extends SelectionAdapter {
	
	final ProfilerPanel owner;

	/**
	 * Constructor.
	 *
	 * @param owner Owner panel.
	 */
	ProfilingToggleListener(ProfilerPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Events that leave the on button unselected are ignored here.
		if (this.owner.onButton.getSelection()) { // on
			// When the license check fails, it returns with the on button still selected.
			if (!LicenseCheck.hasFeature(this.owner.getShell(), LicenseFeature.QUERY_PROFILER))
				return;
			this.owner.offButton.setSelection(false);
			this.owner.setControlsEnabled(false);
			this.owner.profilingRequested = true;
			this.owner.setRefreshEnabled(false);
			this.owner.startProfiling();
		}
	}

}
