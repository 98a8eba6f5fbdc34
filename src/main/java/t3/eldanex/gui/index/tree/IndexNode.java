/*
 * Holds one index for the index tree: display data such as name, type, size and collation, plus
 * the IndexModel that holds the index definition. buildChildren turns each key of that model into
 * an IndexPropertyNode child for the tree. toMap and fromMap save and restore only the node's name
 * and its IndexModel, so the display fields and children must be filled again after restoring.
 */
package t3.eldanex.gui.index.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import t3.utils.BinaryTypeNames;
import app.utils.document.DocumentField2;

public class IndexNode {
	private String name;

	private String type;

	/**
	 * Shown by getFieldsText joined with ", ", so each element's toString is what appears.
	 */
	private List fields = new ArrayList();

	private Number size;

	private String description;

	private String hint;

	private String collation;

	/**
	 * Starts as an empty model, so it is non-null unless setIndexInfo is given null.
	 */
	private IndexModel indexInfo = new IndexModel();

	/**
	 * Stays empty until buildChildren runs.
	 */
	private List children = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List getFields() {
		return fields;
	}

	public void setFields(List list) {
		this.fields = list;
	}

	public Number getSize() {
		return size;
	}

	public void setSize(Number n) {
		this.size = n;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String s) {
		this.description = s;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getFieldsText() {
		return StringUtils.join(fields, ", ");
	}

	public IndexModel getIndexInfo() {
		return indexInfo;
	}

	public void setIndexInfo(IndexModel indexInfo) {
		this.indexInfo = indexInfo;
	}

	/**
	 * The size text comes from BinaryTypeNames.formatSize.
	 */
	public String getSizeAsString() {
		return BinaryTypeNames.formatSize(size);
	}

	public String getCollation() {
		return collation;
	}

	public void setCollation(String collation) {
		this.collation = collation;
	}
	
	
	
	public List getChildren() {
		return children;
	}

	

	/**
	 * Appends and never clears, so calling it twice lists every key twice. A key named age with
	 * value 1 becomes the text "{ age: 1 }". Nothing is added when indexInfo or its keys are null.
	 */
	public void buildChildren() {
		// build the children of this node
		if (null != indexInfo && null != indexInfo.getKeys())
			for ( DocumentField2 fi : (List<DocumentField2>) indexInfo.getKeys().getChildren()) {
				children.add(new IndexPropertyNode(this, "{ " + fi.getName() + ": " + fi.getValue() + " }"));
			}

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map toMap() {
		Map map = new HashMap();
		// The "name" entry comes from indexInfo, not from this node's own name field.
		map.put("name",indexInfo.getName());
		map.put("indexInfo",indexInfo.toMap());
		return map;
	}
	
	/****
	 * Deserializes the index node from a map
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static IndexNode fromMap(Map in) {
		// Children are not rebuilt here; call buildChildren if the tree should show the keys.
		IndexNode indexNode = new IndexNode();
		indexNode.setName((String) in.get("name"));
		indexNode.setIndexInfo(IndexModel.fromMap((Map) in.get("indexInfo")));
		return indexNode;
	}

}
