/*
 * Column label provider showing an IndexNode's size text from getSizeAsString; any other element
 * gets an empty string, so those rows stay blank.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.tree.IndexNode;

class SizeLabelProvider extends ColumnLabelProvider
{
  final IndexManagerTab controller;
  
  SizeLabelProvider(final IndexManagerTab controller)
  {
    this.controller = controller;
  }
  
  @Override
  public String getText(final Object element)
  {
    if (element instanceof IndexNode)
    {
      return ((IndexNode) element).getSizeAsString();
    }
    return "";
  }
}
