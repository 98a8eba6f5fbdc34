/*
 * When the aggregation tool item is clicked, this listener runs the widget's onActivate hook. It
 * then opens the query in the aggregation editor, but only if MongoDB Shell is selected and the
 * query is an AggregateQuery.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.model.AggregateQuery;

class AggregationListener extends SelectionAdapter {

  final QueryCodeWidget widget;

  AggregationListener(final QueryCodeWidget widget) {
    this.widget = widget;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    widget.onActivate();

    if (!widget.isMongoShellSelected()) {
      return;
    }

    if (widget.query instanceof AggregateQuery) {
      widget.openInAggregationEditor();
    }
  }
}
