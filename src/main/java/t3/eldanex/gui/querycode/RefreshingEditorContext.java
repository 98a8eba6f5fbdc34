/*
 * Editor used by the refreshing QueryCodeWidget constructor. It extends the base context menu with
 * a separator and a Refresh View entry. That entry shows the shortcut bound to the main-menu
 * refresh action and calls the listener given by the widget's creator.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.editor.EditorLanguage;
import t3.utils.editor.EditorContext;
import t3.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.accel.ActionIds;
import t3.utils.accel.ShortcutUtils;

class RefreshingEditorContext extends EditorContext {

  final QueryCodeWidget widget;
  final SelectionAdapter refreshListener;

  RefreshingEditorContext(final QueryCodeWidget widget, final Composite parent, final int style, final EditorLanguage language,
      final int maxLines, final SelectionAdapter refreshListener) {

    super(parent, style, language, maxLines);
    this.widget = widget;
    this.refreshListener = refreshListener;
  }

  @Override
  protected Menu buildContextMenu(final Menu menu) {
    final Menu result = super.buildContextMenu(menu);

    // The separator sets the refresh entry apart from the entries the base menu built.
    new MenuItem(result, SWT.SEPARATOR);

    // refresh button
    final Image blankIcon = IconRegistry2.getIcon(IconKey.Blank);
    final MenuItem refresh = new ContextMenuItem(result, SWT.PUSH);
    refresh.setText("Refresh View");
    // Only the displayed accelerator comes from the main-menu refresh action; clicks are handled
    // solely by refreshListener.
    ShortcutUtils.setMenuAccelerator(refresh, ActionIds.MAIN_MENU_VIEW_REFRESH_VIEW);
    refresh.setImage(blankIcon);
    refresh.setEnabled(true);

    // The click goes straight to refreshListener; this class does no refreshing of its own.
    refresh.addSelectionListener(refreshListener);

    return result;
  }
}
