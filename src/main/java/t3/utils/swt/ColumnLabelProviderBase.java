package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Base of the plain column label providers of the application's tables.
 */
public class ColumnLabelProviderBase extends ColumnLabelProvider {
}
