/*
 * Appends an integer link field to each document, taking its value from a counter that stands for
 * the related collection's key. With automaticIncremental, the counter rises after each document,
 * so documents get 0, 1, 2 and so on. Without it, the counter stays put until incrementCounter is
 * called. UnwindStep calls it once after handling every element of a source document, so all
 * unwound copies of that document share one key.
 */
package t3.eldanex.gui.query.step;

import java.util.Map;

import app.evnorio.CollectionConfig;
import t3.eldanex.gui.query.Logger2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

public class InsertRelationshipStep extends PipelineStep {
    private String fieldName;
    private final CollectionConfig relatedCollection;
    /**
     * Value given to the next document's field; only reset, incrementCounter and an automatic
     * apply change it.
     */
    private int counter = 0;
    private boolean automaticIncremental;


    public InsertRelationshipStep(

            String fieldName,
            CollectionConfig collectionInfo,
            CollectionConfig relatedCollection
    ) {

        // Defaults to advancing the counter on each apply.
        this(fieldName, collectionInfo, relatedCollection, true);

    }

    public InsertRelationshipStep(

                           String fieldName,
                           CollectionConfig collectionInfo,
                           CollectionConfig relatedCollection,
                           boolean automaticIncremental
    ) {

        super(OperationType.INSERT_RELATIONSHIP, collectionInfo);
        this.fieldName = fieldName;

        this.relatedCollection = relatedCollection;
        this.automaticIncremental = automaticIncremental;
    }

    public InsertRelationshipStep duplicate() {
        return new InsertRelationshipStep(this.fieldName, this.getTargetCollection().copy(), this.relatedCollection.copy(), this.automaticIncremental);

    }

    @Override
    public OutputMap apply(DocumentField document, DocumentField source, Logger2 logger) {

        OutputMap outputMap = new OutputMap();

        DocumentField2 newField = new DocumentField2(this.fieldName, FieldType.NUMBER_INT);
        // The value is read before the increment, so the first document after a reset gets 0.
        newField.setValue(counter);
        if (automaticIncremental) incrementCounter();


        // Appended without checking for an existing field of the same name.
        document.append(newField);

        outputMap.addOutput(this.getTargetCollection(), document);
        return outputMap;
    }

    @Override
    public String getDescription() {
        return "Related " +this.getTargetCollection().getCollectionName()+ " with "+this.relatedCollection.getCollectionName();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldName", this.fieldName);
        map.put("relatedCollectionInfo", this.relatedCollection.toMap());
        map.put("automaticIncremental", this.automaticIncremental);
        return map;
    }


    public static InsertRelationshipStep fromMap(CollectionConfig collectionInfo, Map map) {
        String fieldName = (String) map.get("fieldName");
        CollectionConfig relatedCollectionMap = CollectionConfig.fromMap((Map) map.get("relatedCollectionInfo"));
        // A missing entry throws on unboxing rather than defaulting to either mode.
        boolean automaticIncremental = (Boolean) map.get("automaticIncremental");
        return new InsertRelationshipStep(fieldName, collectionInfo, relatedCollectionMap, automaticIncremental);
    }

    @Override
    public void reset() {
        counter = 0;
    }

    public void incrementCounter() {
        this.counter++;
    }

    public boolean isAutomaticIncremental() {
        return automaticIncremental;
    }

    @Override
    public boolean createsForeignKey() {
        return true;
    }

    @Override
    public CollectionConfig getForeignCollection() {
        return relatedCollection;
    }

    public String toString() {
        return super.toString()+this.relatedCollection.getCollectionName();
    }


    @Override
    public PipelineStep copy() {
        return this.duplicate();
    }


}
