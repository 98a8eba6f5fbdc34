package t3.utils.export.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Provides label information for the type column in the tree.
 * 
 *
 */
class SqlTypeLabelProvider extends ColumnLabelProvider {
	
	/**
	 * The instance that owns this label provider.
	 */
	final SqlColumnsPanel owner;

	/**
	 *  Instantiates a new label provider for the given owner.
	 * 
	 * @param owner	the {@code SqlColumnsPanel} that owns this 
	 *              label provider.
	 */
	SqlTypeLabelProvider(SqlColumnsPanel owner) {
		this.owner = owner;
	}
	
	@Override public String getText(Object element) {
		SqlFieldTreeEntry entry = (SqlFieldTreeEntry)element;
		// Parent entries show no type. A leaf needs a mapping with a type, which is rendered in
		// the owner's dialect.
		if (entry.hasChildren()) return "";
		return entry.getColumnMapping().type.toNativeSqlType(owner.dialect);
	}
}
