/*
 * Runs the given callback every time a key is released, whatever the key; the owner is kept
 * alongside the callback.
 */
package t3.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleaseAdapter extends KeyAdapter {
	final Runnable onRelease;
	final TextFieldControl owner;

	KeyReleaseAdapter(TextFieldControl owner, Runnable onRelease) {
		this.owner = owner;
		this.onRelease = onRelease;
	}

	public void keyReleased(KeyEvent obj) {
		onRelease.run();
	}
}
