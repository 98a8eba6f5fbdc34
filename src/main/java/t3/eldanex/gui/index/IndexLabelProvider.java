/*
 * Column label provider that shows an IndexNode's field text and returns an empty string for any
 * other element, so those rows render blank.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.tree.IndexNode;

class IndexLabelProvider extends ColumnLabelProvider
{
  
  final IndexManagerTab controller;
  
  IndexLabelProvider(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public String getText(final Object element)
  {
    if (element instanceof IndexNode)
    {
      return ((IndexNode) element).getFieldsText();
    }
    return "";
  }
}
