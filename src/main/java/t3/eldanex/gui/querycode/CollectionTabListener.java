/*
 * When the collection tool item is clicked, this listener runs the widget's onActivate hook. It
 * then opens the query in a collection tab, but only if MongoDB Shell is selected and the query is
 * a FindQuery.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.model.FindQuery;

class CollectionTabListener extends SelectionAdapter {

  final QueryCodeWidget widget;

  CollectionTabListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    widget.onActivate();

    if (!widget.isMongoShellSelected()) {
      return;
    }

    if (widget.query instanceof FindQuery) {
      widget.openInCollectionTab();
    }
  }
}
