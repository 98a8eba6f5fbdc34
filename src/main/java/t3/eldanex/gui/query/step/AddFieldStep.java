/*
 * Adds one field to each document that passes through a pipeline. The field is either a new empty
 * field of a chosen type, or shaped like the field found at a source path. apply finds the parent
 * at parentPath in the working document and has createField build the field. It appends the field
 * to an object under the step's name, or to an array under the next index, and returns the
 * document keyed to the target collection. When UnwindStep runs this step with unwound set, it
 * passes in the current element through setParentField before each apply, and source paths are
 * then resolved from that element.
 */
package t3.eldanex.gui.query.step;

import java.util.Map;

import app.evnorio.CollectionConfig;
import t3.eldanex.gui.query.Logger2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;

public class AddFieldStep extends PipelineStep {
  String name;
  String parentPath;
  FieldType fieldType;
  /**
   * When set, createField ignores fieldType and takes the kind of field from whatever this path
   * resolves to.
   */
  String sourcePath;

  /**
   * The element of the unwound array, set by UnwindStep for each element; while null, sourcePath
   * is resolved from the source document instead.
   */
  DocumentField2 parentField = null;
  /**
   * Only steps with this flag are given the current element by UnwindStep; duplicate, toMap and
   * fromMap keep it.
   */
  boolean unwound = false;
    public AddFieldStep(CollectionConfig collectionInfo, String name, String parentPath, FieldType fieldType) {
        super(
            OperationType.ADD,
            collectionInfo
        );
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = null;
    }

    public AddFieldStep(CollectionConfig collectionInfo, String name, String parentPath, String sourcePath) {
        super(
                OperationType.ADD,
                collectionInfo
        );
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = null;
        this.sourcePath = sourcePath;
    }

    private AddFieldStep(CollectionConfig collectionInfo, String name, String parentPath, FieldType fieldType, String sourcePath) {
        super(
                OperationType.ADD,
                collectionInfo
        );
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = sourcePath;
    }


    /**
     * Copies the configuration and the unwound flag but not parentField, so the copy resolves
     * sourcePath from the source document until an unwind loop sets an element again.
     */
    public AddFieldStep duplicate() {
        AddFieldStep step = new AddFieldStep(this.getTargetCollection(), this.name, this.parentPath, this.fieldType, this.sourcePath);
        step.setUnwound(this.unwound);
        return step;
  }

    @Override
    public String getDescription() {
        // An empty parentPath means the document root, which is shown by collection name, e.g.
        // field age added at the root of people reads "Added new field age (<type description>) to
        // people".
        if (this.sourcePath == null) return "Added new field "+name+" ("+fieldType.getDescription()+") to "+(parentPath.isEmpty()?getTargetCollection().getCollectionName() : parentPath);
        else return "Added field "+name+" ("+sourcePath+") to "+(parentPath.isEmpty()?getTargetCollection().getCollectionName() : parentPath);
  }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setParentField(DocumentField2 parentField){this.parentField=parentField;}

    public boolean isUnwound() { return unwound; }

    public void setUnwound(boolean unwound) { this.unwound = unwound;  }

    /**
     * documentField is the source document handed in by apply; null is returned only in copy mode
     * when the source path resolves to nothing, after logging the document's _id, and apply then
     * skips the append.
     */
    private DocumentField2 createField(DocumentField documentField, String fieldName, Logger2 logger) {
    DocumentField2 newField;
    if (sourcePath == null) {
        // Objects and arrays start with no children; any other type gets a DocumentField2 carrying
        // only the name and the type.
        if (this.fieldType.equals(FieldType.OBJECT)) newField = new FieldList(fieldName);
        else if (this.fieldType.equals(FieldType.ARRAY)) newField = new ArrayField(fieldName);
        else newField = new DocumentField2(fieldName,this.fieldType);

      return newField;
        } else {
            DocumentField2 sourceField;
            if (this.parentField == null) {
                sourceField = documentField.resolveDottedPath(this.sourcePath);
            } else {
                // Inside an unwind, an empty sourcePath means the element itself, such as one
                // scalar of the unwound array.
                if (this.sourcePath.isEmpty()) {
                    sourceField = this.parentField;

      }else{
                    sourceField = parentField.resolveDottedPath(this.sourcePath);

                }
            }

            //creates the new field from the source field if it exists
            if (sourceField != null) {
                // Containers are recreated empty and of the same kind, so their children are not
                // carried over; scalars are copied with their value and then renamed.
                if (sourceField instanceof FieldList) newField = new FieldList(fieldName);
                else if (sourceField instanceof ArrayField) newField = new ArrayField(fieldName);
                else {
        newField = sourceField.copy();
        newField.setName(fieldName);
        }
      return newField;
    }
    else {
                DocumentField2 idField = documentField.resolveDottedPath("_id");
                logger.log("Failed to find source field " + sourcePath + " in document with id: " + (idField == null ? "_id not found" : idField.getValue()));
      return null;
    }
  }
}

  @Override
    public OutputMap apply(DocumentField documentField, DocumentField source, Logger2 logger) {
        OutputMap outputMap = new OutputMap();
        DocumentField2 parentField;
        // An empty parentPath targets the document root; otherwise the parent is looked up in the
        // working document, not in source.
        if (parentPath.isEmpty()) parentField = documentField;
        else parentField = documentField.resolveDottedPath(parentPath);

      // An existing field of the same name is left untouched and nothing is added; a missing or
      // scalar parent also adds nothing, but the document is still output.
      if (parentField instanceof FieldList && ((FieldList) parentField).getField(name) == null) {
        DocumentField2 field = createField(source, name, logger);
        if (field != null) ((FieldList) parentField).append(field);
      }
      if (parentField instanceof ArrayField) {
        // Array elements are named by position: with 3 children the new element is named "3", the
        // next free index.
        DocumentField2 field = createField(source, Integer.toString(((ArrayField) parentField).childCount()), logger);
        if (field != null) ((ArrayField) parentField).addElement(field);

      }


      outputMap.addOutput(getTargetCollection(), documentField);
    return outputMap;
  }
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("name", this.name);
        map.put("parentPath", this.parentPath);
        // Stored by enum name, or null in copy mode, so that fromMap can rebuild it with valueOf.
        map.put("fieldType", this.fieldType == null ? null : this.fieldType.name());
        map.put("sourcePath", this.sourcePath);
        map.put("unwound", this.unwound);
        return map;
    }


    public static AddFieldStep fromMap(CollectionConfig collectionInfo, Map map) {
    String name = (String) map.get("name");
    String parentPath = (String) map.get("parentPath");
    String fieldTypeName = (String) map.get("fieldType");
    FieldType fieldType = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);
    String sourcePath = (String) map.get("sourcePath");
    AddFieldStep step = new AddFieldStep(collectionInfo, name, parentPath, fieldType, sourcePath);
    // Only a stored Boolean true sets the flag; a missing or false entry leaves it false.
    step.setUnwound(Boolean.TRUE.equals(map.get("unwound")));
    return step;
}


    @Override
    public String toString() {
        return super.toString()+name+" "+parentPath+" "+fieldType;
    }


    @Override
    public PipelineStep copy() {
        return this.duplicate();
    }
}
