/*
 * Redraws the view's trees whenever a tree viewer node is expanded or collapsed, treating both
 * events alike and ignoring which node changed.
 */
package app.compare.sync.ui;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

class TreeExpansionRedrawer implements ITreeViewerListener
{
	final ByteLengthWeigher view;

	TreeExpansionRedrawer( ByteLengthWeigher view )
	{
		this.view = view;
	}

	public void treeCollapsed( TreeExpansionEvent event )
	{
		view.redrawTrees();
	}

	public void treeExpanded( TreeExpansionEvent event )
	{
		view.redrawTrees();
	}
}
