/*
 * Shows a message in the given shell on the first event only. The flag is a one-element array
 * passed in, so every listener given the same array shows the message at most once between them.
 */
package t3.utils.swt;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class CloseOnceListener implements Listener {
    final boolean[] fired;
    final Shell shell;
    final String message;

    CloseOnceListener(boolean[] _b, Shell _s, String _m) {
        fired = _b;
        shell = _s;
        message = _m;
    }

    @Override
    public void handleEvent(Event e) {
        // the message is shown only on the first event
        if (fired[0]) return;

        WidgetUtils.showMessage(shell, message);
        fired[0] = true;
    }
}
