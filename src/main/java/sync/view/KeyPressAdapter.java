/*
 * Forwards every key press to the sync view's key handler and always names the source pane as the
 * pane concerned.
 */
package sync.view;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressAdapter extends KeyAdapter {
    final SyncViewContainer view;

    KeyPressAdapter(SyncViewContainer view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.view.handleKeyEvent(e, this.view.sourcePane);
    }
}
