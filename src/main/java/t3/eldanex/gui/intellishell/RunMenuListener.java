/*
 * Adds three run items to a menu each time it is shown: run the entire script, run the statement
 * at the cursor, and run the selection. Each item takes its icon from the panel config, using
 * raw-shell variants when isRawShell is true, a shortcut from its action id, and a listener that
 * calls back into the panel through this object's panel field. The enabled state is read from the
 * panel at show time.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.MenuUtil;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;

class RunMenuListener extends MenuAdapter {

	final Menu menu;
	final IntelliShellPanel panel;

	RunMenuListener(IntelliShellPanel panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {

		// A separator is added first only when the menu lacks one; the three items follow it.
		MenuUtil.addSeparatorIfMissing(menu);

		final MenuItem runScriptItem = new ContextMenuItem(menu, SWT.PUSH);
		runScriptItem.setText("Run Entire Script");
		runScriptItem.setImage(IconRegistry2.getIcon(panel.getConfig().isRawShell() ? IconKey.RunRawShell : IconKey.Run));
		ShortcutUtils.setMenuAccelerator(runScriptItem, ActionIds.INTELLISHELL_RUN_SCRIPT);
		runScriptItem.addSelectionListener(new RunScriptListener(this));
		runScriptItem.setEnabled(panel.canRun());

		final MenuItem runStatementItem = new ContextMenuItem(menu, SWT.PUSH);
		runStatementItem.setText("Run Statement At Cursor");
		runStatementItem.setImage(
				IconRegistry2.getIcon(panel.getConfig().isRawShell() ? IconKey.RunAtCursorRawShell : IconKey.RunAtCursor));
		ShortcutUtils.setMenuAccelerator(runStatementItem, ActionIds.INTELLISHELL_RUN_STATEMENT_AT_CURSOR);
		runStatementItem.addSelectionListener(new RunAtCursorListener(this));
		runStatementItem.setEnabled(panel.canRun());

		final MenuItem runSelectedItem = new ContextMenuItem(menu, SWT.PUSH);
		runSelectedItem.setText("Run Selection");
		runSelectedItem.setImage(
				IconRegistry2.getIcon(panel.getConfig().isRawShell() ? IconKey.RunSelectionRawShell : IconKey.RunSelection));
		ShortcutUtils.setMenuAccelerator(runSelectedItem, ActionIds.INTELLISHELL_RUN_SELECTION);
		runSelectedItem.addSelectionListener(new RunSelectionListener(this));
		// Run Selection needs both a panel that can run and a selection that can run.
		runSelectedItem.setEnabled(panel.canRun() && panel.canRunSelection());

		// The panel adds its own entries after the run items.
		panel.fillMenu(menu);

	}

}
