/*
 * Base for tree content providers that keep their elements in one shared, synchronized list, which
 * getChildren returns live.
 */
package app.explorer.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Provides the data of the tree.
 */
public abstract class TreeContentProvider implements ITreeContentProvider {

	protected final List children = Collections.synchronizedList(new ArrayList<>());

	public List getChildren() {
		return children;
	}

}
