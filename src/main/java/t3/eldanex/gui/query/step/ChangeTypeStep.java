/*
 * Converts the field at fieldPath in each document to targetType and puts the result back where
 * the old field was. apply resolves the field, and leaves the document alone when the field is
 * missing or already has the target type. Before DocumentSerializer converts a container, apply
 * turns arrays into a List and objects into a Document. When the type is not convertible or the
 * conversion yields null, it logs a line and falls back to defaultValue. The replacement keeps the
 * old name: in an object it goes back at the old index, and in an array it replaces the old
 * element.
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
import app.utils.uuid.DocumentConverter;
import app.utils.uuid.DocumentSerializer;

public class ChangeTypeStep extends PipelineStep {
    private String fieldPath; // path relative to document
    private final FieldType targetType;

    /**
     * Used when conversion is impossible or returns null; toMap stores it as it is.
     */
    private final Object defaultValue;



    public ChangeTypeStep(CollectionConfig collectionInfo, String fieldPath, FieldType targetType, Object defaultValue) {
        super(OperationType.CHANGE_TYPE, collectionInfo);
        this.fieldPath = fieldPath;
        this.targetType = targetType;
        this.defaultValue = defaultValue;
    }

    public ChangeTypeStep duplicate() {
        return new ChangeTypeStep(getTargetCollection().copy(), fieldPath, targetType, defaultValue);
    }

    @Override
    public String getDescription() {
        return "Changed type of "+this.fieldPath+ " to "+this.targetType;
    }

    @Override
    public OutputMap apply(DocumentField document, DocumentField source, Logger2 logger) {
        OutputMap outputMap = new OutputMap();
        DocumentSerializer documentSerializer = new DocumentSerializer();
        //Checks what is the target field for the changetype
        DocumentField2 documentField = document.resolveDottedPath(fieldPath);
        Object serializedObject;

        if (documentField != null) {

            FieldType documentFieldType = documentField.getType();
            //checks if the target type is the same as the field's type
            if (targetType.equals(documentFieldType)) {
                // Already the target type: the document is output unchanged, with no logging and
                // no rebuilt field.
                outputMap.addOutput(getTargetCollection(), document);
                return outputMap;
            }

            if (!DocumentSerializer.isConvertible(documentFieldType)) {
                // The log line names the document by the source's self value and the field by
                // describe(), then the fallback value is used.
                logger.log  (source.getSelfValue() + ": field " + documentField.describe()+" is of type "
                        + documentFieldType.getDescription()+" and could not be converted. Using fallback value.");
                serializedObject = defaultValue;

            }
            else {
                Object documentFieldObject = documentField.getValue();
                // Arrays and objects are handed to the serializer as a List or Document built from
                // their children, rather than as their stored value.
                if (documentFieldType == FieldType.ARRAY) documentFieldObject = DocumentConverter.toList((ArrayField) documentField);
                else if (documentFieldType == FieldType.OBJECT) documentFieldObject = DocumentConverter.toDocument((FieldList) documentField);

                serializedObject = documentSerializer.convert(documentFieldType, documentFieldObject, targetType);

                if (serializedObject == null) {

                    logger.log  (source.getSelfValue() + ": field " + documentField.describe()+" is of type "
                            + documentFieldType.getDescription()+" and could not be converted. Using fallback value.");
                    serializedObject = defaultValue;

                }


            }



            //Creates the field with the target type
            DocumentField2 field2;
            // Object and array targets become empty containers, so the converted value is dropped
            // for them; only scalar targets carry serializedObject.
            if (targetType.equals(FieldType.OBJECT)) {
                field2 = new FieldList(documentField.getName());
            } else if (targetType.equals(FieldType.ARRAY)) {
                field2 = new ArrayField(documentField.getName());
            } else {
                field2 = new DocumentField2(documentField.getName(), targetType, serializedObject);
            }

            //substitutes the existing target field with the changed field
            if (documentField.getParent() instanceof FieldList) {
                FieldList containingObject = (FieldList) documentField.getParent();
                // The index is taken before removal so that insert puts the new field at the old
                // position, e.g. a third field stays third.
                int index = documentField.getParent().getChildren().indexOf(documentField);
                containingObject.removeField(documentField);
                containingObject.insert(index,field2);
            }
            else if (documentField.getParent() instanceof ArrayField) {
                ((ArrayField) documentField.getParent()).replace(documentField, field2);
            }
        }

        // A missing field, or one whose parent is neither an object nor an array, leaves the
        // document as it was; it is still output to the target collection.
        outputMap.addOutput(getTargetCollection(), document);
        return outputMap;
    }



    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", this.fieldPath);
        // Stored as text and read back with FieldType.valueOf in fromMap, so this text must be a
        // constant's name.
        map.put("targetType", this.targetType.toString());
        map.put("defaultValue", this.defaultValue);
        return map;
    }


    public static ChangeTypeStep fromMap(CollectionConfig collectionInfo, Map map) {
        String fieldPath = (String) map.get("fieldPath");
        FieldType fieldType = FieldType.valueOf((String) map.get("targetType"));
        // Read back as whatever object the map holds, with no check against targetType.
        Object defaultValue = map.get("defaultValue");
        return new ChangeTypeStep(collectionInfo, fieldPath, fieldType, defaultValue);
    }

    public String toString() {
        return super.toString() +this.fieldPath+" "+this.targetType+" "+this.defaultValue;
    }



    @Override
    public PipelineStep copy() {
        return this.duplicate();
    }
}
