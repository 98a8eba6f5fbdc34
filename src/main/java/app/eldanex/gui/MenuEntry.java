package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;

/**
 * A plain push item of a menu built with MenuBuilder: its label, whether it can be chosen, and
 * what it runs.
 */
class MenuEntry implements MenuEntry2 {
    final String text;
    final boolean enabled;
    final Runnable action;

    MenuEntry(String text, boolean enabled, Runnable action) {
        this.text = text;
        this.enabled = enabled;
        this.action = action;
    }

    @Override
    public void menuUpdated(Menu menu) {
        MenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addSelectionListener(new RunActionListener(this));
    }
}
