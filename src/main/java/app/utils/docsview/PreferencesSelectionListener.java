/*
 * Opens the settings dialog at the page that matches the editor's active view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.preferences.ProxySettings;
import t3.utils.gui.a.c.b.SettingsPage;

class PreferencesSelectionListener extends SelectionAdapter {

   public void widgetSelected(final SelectionEvent event) {
      // COLORS is kept when no view check matches; the checks run tree, then table, then JSON, so
      // the first match decides the page.
      SettingsPage page = SettingsPage.COLORS;
      if (owner.isTreeView())
         page = SettingsPage.TREE_VIEW;
      else if (owner.isTableView())
         page = SettingsPage.TABLE_VIEW;
      else if (owner.isJsonView())
         page = SettingsPage.JSON_VIEW_EDITORS;
      ProxySettings.open(owner.getShell(), page);
   }

   PreferencesSelectionListener(final DocumentsEditor owner) {
      this.owner = owner;
   }

   final DocumentsEditor owner;
}
