/*
 * Moves the value at a field path out of each document into a foreign collection and links the two
 * by an integer key. An array yields one foreign document per element, and any other value yields
 * one foreign document. Each foreign document holds the value as extractedValue plus a key field
 * named after the source field. keyCounter runs across every document the step processes until
 * reset, so keys stay distinct between calls, while suffixCounter serves uniqueForeignKeyName.
 * Foreign documents go into the OutputMap before the updated source document.
 */
package t3.eldanex.gui.query.step;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.evnorio.CollectionConfig;
import t3.eldanex.gui.query.Logger2;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import app.utils.document.FieldType;

public class ExtractArrayStep extends PipelineStep {
    private final CollectionConfig foreignCollection;
    private final String field; // Path relative to document
    private final boolean foreignKeyInParent; // Create internal link in parent document
    /**
     * Next key to hand out; it grows across apply calls and goes back to 0 only in reset.
     */
    private int keyCounter = 0;


    /**
     * Next suffix that uniqueForeignKeyName tries when a name clashes.
     */
    private int suffixCounter = 1;

    public ExtractArrayStep(CollectionConfig collectionInfo, CollectionConfig foreignCollection, String field, boolean foreignKeyInParent) {
        super(
            OperationType.EXTRACT_ARRAY,
            collectionInfo
        );
        this.foreignCollection = foreignCollection;
        this.field = field;
        this.foreignKeyInParent = foreignKeyInParent;
    }

    public ExtractArrayStep duplicate() {
        return new ExtractArrayStep(this.getTargetCollection().copy(), this.foreignCollection.copy(), this.field, this.foreignKeyInParent);
    }

    @Override
    public String getDescription() {
        return "Extracted "+this.field+" to "+this.foreignCollection.getCollectionName();
    } 

    public String getField() {
        return this.field;
    }

    @Override
    public OutputMap apply(DocumentField documentField, DocumentField source, Logger2 logger) {
        OutputMap outputMap = new OutputMap();
        DocumentField2 documentField2 = documentField.resolveDottedPath(this.field);
        if (documentField2 instanceof ArrayField) {
            for (DocumentField2 child: (List<DocumentField2>) documentField2.getChildren()) {
                DocumentField childDocumentField = new DocumentField();
                // Each element is copied, so the foreign documents share no nodes with the source
                // document.
                DocumentField2 childCopy = child.copy();
                childCopy.setName("extractedValue");
                childDocumentField.append(childCopy);
                // The new document holds only extractedValue, so the name is normally
                // <field>_foreignKey, e.g. tags_foreignKey.
                String foreignKeyName = uniqueForeignKeyName(documentField2.getName(), (List) ((List<DocumentField2>) childDocumentField.getChildren()).stream().map(DocumentField2::getName).collect(Collectors.toList()));
                DocumentField2 foreignKeyField = new DocumentField2(foreignKeyName, FieldType.NUMBER_INT);
                foreignKeyField.setValue(keyCounter);
                childDocumentField.append(foreignKeyField);
                // Per-element keys: the element is quietly converted to an int in its parent with
                // the key as fallback, then set to the key, and the counter moves on. With counter
                // 5, the elements of tags get 5, 6 and 7.
                if (this.foreignKeyInParent) {
                    ChangeTypeStep step = new ChangeTypeStep(this.getTargetCollection(), child.describe(), FieldType.NUMBER_INT, keyCounter);
                    step.applyQuietly(documentField, source);
                    child.setValue(keyCounter);
                    keyCounter++;
                }
                outputMap.addOutput(this.foreignCollection, childDocumentField);
            }
            // One shared key: every extracted element got the same key, the array in the parent is
            // replaced by a single key field, and the counter moves on once. For example, three
            // elements are all keyed 5, the parent gets tags_foreignKey 5, and the counter becomes
            // 6.
            if (!this.foreignKeyInParent) {
                // The cast requires the array's parent to be an object; an array sitting directly
                // in another array throws a ClassCastException here.
                FieldList documentField2Parent = (FieldList) documentField2.getParent();
                documentField2Parent.removeField(documentField2);
                // Clashes are checked against the root document's field names, not the parent's,
                // even when the field is nested.
                String foreignKeyName = uniqueForeignKeyName(documentField2.getName(), (List) ((List<DocumentField2>) documentField.getChildren()).stream().map(DocumentField2::getName).collect(Collectors.toList()));
                DocumentField2 foreignKeyField = new DocumentField2(foreignKeyName, FieldType.NUMBER_INT);
                foreignKeyField.setValue(keyCounter);
                documentField2Parent.append(foreignKeyField);
                keyCounter++;
            }
            
            outputMap.addOutput(this.getTargetCollection(), documentField);
        }
        else if (documentField2 == null) {
            // A document without the field is written as it is, with nothing extracted.
            DocumentField2 idField = documentField.resolveDottedPath("_id");
            logger.log("Failed to find source field " + this.field + " in document with id: " + (idField == null ? "_id not found" : idField.getValue()));
            outputMap.addOutput(this.getTargetCollection(), documentField);
        }
        else {
            // A scalar or object value becomes a single foreign document; the same key goes to
            // both sides, and the value is replaced in its parent by the key field.
            DocumentField childDocumentField = new DocumentField();
            DocumentField2 childCopy = documentField2.copy();
            childCopy.setName("extractedValue");
            childDocumentField.append(childCopy);
            String foreignKeyName = uniqueForeignKeyName(documentField2.getName(), (List) ((List<DocumentField2>) childDocumentField.getChildren()).stream().map(DocumentField2::getName).collect(Collectors.toList()));
            DocumentField2 foreignKeyField = new DocumentField2(foreignKeyName, FieldType.NUMBER_INT);
            foreignKeyField.setValue(keyCounter);
            childDocumentField.append(foreignKeyField);
            outputMap.addOutput(this.foreignCollection, childDocumentField);
            FieldList documentField2Parent = (FieldList) documentField2.getParent();
            documentField2Parent.removeField(documentField2);
            foreignKeyName = uniqueForeignKeyName(documentField2.getName(), (List) ((List<DocumentField2>) documentField.getChildren()).stream().map(DocumentField2::getName).collect(Collectors.toList()));
            DocumentField2 parentForeignKeyField = new DocumentField2(foreignKeyName, FieldType.NUMBER_INT);
            parentForeignKeyField.setValue(keyCounter);
            documentField2Parent.append(parentForeignKeyField);
            outputMap.addOutput(this.getTargetCollection(), documentField);
            keyCounter++;
        }

        return outputMap;
    }

    /**
     * Tries <parent>_foreignKey, then <parent>_foreignKey_<n> with n taken from suffixCounter,
     * until no name in the list matches. For example, with names [tags_foreignKey] and counter 1
     * it returns tags_foreignKey_1. The counter is left at 0 for the next call.
     */
    public String uniqueForeignKeyName(String parentFieldName, List childFieldsNames) {
        String foreignKeyName = parentFieldName+"_foreignKey";
        String newForeignKeyName = foreignKeyName;
        while (childFieldsNames.contains(newForeignKeyName)) {
            newForeignKeyName = foreignKeyName+"_"+this.suffixCounter;
            this.suffixCounter++;
        }
        this.suffixCounter = 0;
        return newForeignKeyName;
    }

    @Override
    public void reset() {
        // Restarts keys at 0, so a run after reset hands out the same keys again.
        this.keyCounter = 0;
        this.suffixCounter = 1;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("foreignCollection", this.foreignCollection.toMap());
        map.put("field", this.field);
        map.put("foreignKeyInParent", this.foreignKeyInParent);
        return map;
    }

    public static ExtractArrayStep fromMap(CollectionConfig collectionInfo, Map map) {
        CollectionConfig foreignCollection = CollectionConfig.fromMap((Map) map.get("foreignCollection"));
        String field = (String) map.get("field");
        // Unboxing requires this entry; a missing value throws a NullPointerException.
        boolean foreignKeyInParent = (Boolean) map.get("foreignKeyInParent");
        return new ExtractArrayStep(collectionInfo, foreignCollection, field, foreignKeyInParent);
    }


    @Override
    public boolean createsForeignKey() {
        // Marks this step as producing keys, and getForeignCollection names the collection they
        // point to.
        return true;
    }

    @Override
    public CollectionConfig getForeignCollection() {
        return foreignCollection;
    }

    public String toString() {
        return super.toString()+this.foreignCollection.getCollectionName()+" "+this.field+" "+ this.foreignKeyInParent;
    }


    @Override
    public PipelineStep copy() {
        return this.duplicate();
    }
}
