/*
 * Wraps a document field and its SQL column mapping as one node of an export tree. The tree can be
 * saved to a map and rebuilt from it. toMap flattens each SqlFieldTreeEntry descendant into a
 * record of path, type name, check state, mapping and custom flag. fromMap splits each path on
 * dots and creates the missing nodes along it. copy goes through that round trip, then restores
 * the field, the mapping and the expanded and selected states. An entry built with a null field
 * has neither field nor mapping, so most getters fall back to "" or null.
 */
package t3.utils.export.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.eldanex.gui.model.ResourceType;
import t3.veltavio.tosql.SqlType;
import t3.utils.BinaryTypeNames;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import dbtool.utils.export.SqlColumnMapping;

public class SqlFieldTreeEntry extends TreeEntry {

	private DocumentField2 field;
	
	private SqlColumnMapping columnMapping;
	
	public SqlFieldTreeEntry(DocumentField2 field) {
		this(field,false);
	}

	public SqlFieldTreeEntry(DocumentField2 field, boolean isCustom) {
		super(ResourceType.UNCHECKED,isCustom);
		// A null field leaves both field and columnMapping null; fromMap builds its root this way.
		if (field != null) {
			this.field = field;
			this.columnMapping = new SqlColumnMapping(field);
		}
	}

	@Override
	public String getFieldName() {
		return (field == null) ? "" : field.getName();
	}
	
	@Override
	public String getDisplayName() {
		return field.getName() + ((isCustom()) ? " (custom field)" : "");
	}
	
	public DocumentField2 getField() {
		return field;
	}
	
	@Override
	public void setFieldName(String name) {
		if (field == null) return;
		field.setName(name);
	}
	
	@Override
	public boolean isEquivalentTo(TreeEntry comparedTo) {
		boolean result = false; 
		if (comparedTo instanceof SqlFieldTreeEntry) {
			SqlFieldTreeEntry sqlTreeEntry = (SqlFieldTreeEntry)comparedTo;
			
			// The name, custom flag and check state must match first; then type summary and
			// mapping name and type are compared null-safely.
			result = sqlTreeEntry.getFieldName().equals(getFieldName()) && sqlTreeEntry.isCustom() == isCustom() && 
					 sqlTreeEntry.getCheckState() == getCheckState();

				result = result && 
					     Objects.equals(sqlTreeEntry.getFieldName(), getFieldName()) && 
					     Objects.equals(sqlTreeEntry.getTypeSummary(), getTypeSummary()) &&
					     Objects.equals(sqlTreeEntry.getMappingName(), getMappingName()) && 
					     Objects.equals(sqlTreeEntry.getMappingType(), getMappingType());
		}
		return result;
	}

	public void setColumnMapping(SqlColumnMapping columnMapping) {
		this.columnMapping = columnMapping;
	}

	public void sortRecursively(Comparator comparator) {

		// Children are sorted before this entry's list, so the whole subtree ends up ordered
		// bottom-up; the cast needs every descendant to be an SqlFieldTreeEntry.
		if (getChildren().isEmpty()) return;

		for (final TreeEntry child : (List<TreeEntry>)getChildren()) {
			((SqlFieldTreeEntry)child).sortRecursively(comparator);
		}

		getChildren().sort(comparator); 
	}
	
	/**
	 * Describes the most weighted type of the field together with
	 * its weight.
	 * 
	 * @return the summary, "[No Data]" if there is no type, or
	 *         {@code null} without a field.
	 */
	public String getTypeSummary() {
		
		if (field == null) return null;
		
		// Takes only the first entry from getWeightedTypes and formats it as its key followed by
		// its formatted value in parentheses; an empty result gives "[No Data]".
		return SqlColumnMapping.getWeightedTypes(field).stream().findFirst().
				map(entry -> entry.getKey() + " (" + BinaryTypeNames.formatNumber(entry.getValue()) + ")").orElse("[No Data]");
	}
	
	public SqlColumnMapping getColumnMapping() {
		return columnMapping;
	}
	
	public void setMappingName(String name) {
		columnMapping.name = name;
	}
	
	public String getMappingName() {
		return (columnMapping == null) ? "" : columnMapping.name;
	}

	public void setMappingType(SqlType type) {
		columnMapping.type = type;
	}
	
	public SqlType getMappingType() {
		return (columnMapping == null) ? null : columnMapping.type;
	}

	@Override
	public Map toMap() {
		Map result = new HashMap<>();
		
		result.put("type", "SQLFieldTreeEntry");
		List<Map> treeEntries = new ArrayList<>();
		// Each record keeps the dotted path from getPath, which fromMap later splits back into
		// nodes.
		for (TreeEntry child : (List<TreeEntry>)getDescendants()) {
			if (!(child instanceof SqlFieldTreeEntry)) continue;
			
			Map m = new HashMap<>();
			
			m.put("path", child.getPath());
			// The description written here is read back through FieldType.fromString in fromMap.
			m.put("typeName", ((SqlFieldTreeEntry)child).getField().getType().getDescription());
			m.put("isChecked", child.getCheckState() == ResourceType.CHECKED);
			m.put("mapping", ((SqlFieldTreeEntry)child).columnMapping.toMap());
			m.put("isCustom", child.isCustom());
				
			treeEntries.add(m);
		}
		result.put("treeEntries", treeEntries);
		
		return result;
	}

	@Override
	public TreeEntry copy() {
		// The children are rebuilt through the map form; the lines below copy this entry's own
		// state, which toMap does not record.
		SqlFieldTreeEntry result = (SqlFieldTreeEntry)restoreFromMap(toMap());
		result.expandedState = expandedState;
		result.selectedState = selectedState;
		result.field = (field == null) ? null : field.copy();
		result.columnMapping = (columnMapping == null) ? null : SqlColumnMapping.fromMap(columnMapping.toMap()); 
		// This writes into the new field, and does nothing when that field is null.
		result.setFieldName(getFieldName());
		return result;
	}
	
	/**
	 * Rebuilds a tree of entries from a map created by {@link #toMap()}.
	 * 
	 * @param map	the map to read.
	 * @return the root of the rebuilt tree.
	 */
	public static SqlFieldTreeEntry fromMap(Map map) {
		SqlFieldTreeEntry rootTree = new SqlFieldTreeEntry(null);
		for (Map treeEntry : (List<Map>)map.get("treeEntries")) {
			// The split is on a literal dot, so "a.b" gives "a" and "b"; empty segments, such as
			// the one a leading dot makes, are skipped below.
			List<String> path = Arrays.asList(((String)treeEntry.get("path")).split("\\."));
			SqlFieldTreeEntry lastEntry = rootTree;
			for (String p : path) {
				if (p.isEmpty()) { continue; }
				// Existing nodes are reused, so a shared prefix is created once. A node takes its
				// flags, mapping and type from the first record whose path reaches it: if "a.b"
				// comes before "a", node "a" gets the values from "a.b".
				SqlFieldTreeEntry child = (SqlFieldTreeEntry)lastEntry.findChild(p);
				if (child == null) {
					ResourceType resourceType = (((Boolean)treeEntry.get("isChecked")) ? 
							ResourceType.CHECKED : ResourceType.UNCHECKED);
					boolean isCustom = (Boolean)treeEntry.get("isCustom");
					SqlColumnMapping mapping = SqlColumnMapping.fromMap((Map)treeEntry.get("mapping"));
					String typeName = (String)treeEntry.get("typeName");
					
					// The new field is named by this path segment alone, not by the full path.
					DocumentField2 field = new DocumentField2(p, FieldType.fromString(typeName));
					child = new SqlFieldTreeEntry(field, isCustom);
					child.setColumnMapping(mapping); 
					child.setCheckState(resourceType);
					lastEntry.addChild(child);
				}
				lastEntry = child;
			}
		}
		return rootTree;
	}
}
