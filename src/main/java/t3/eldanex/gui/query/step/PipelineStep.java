/*
 * Base of every pipeline step: it holds the operation kind and the target collection. It declares
 * apply, which transforms one document and returns an OutputMap of documents grouped by
 * collection. Steps are saved as flat maps: toMap writes the shared keys, subclasses add their
 * own, and fromMap picks the subclass from the type key. reset, createsForeignKey and
 * getForeignCollection are defaults that counter-keeping and key-creating steps override.
 */
package t3.eldanex.gui.query.step;

import java.util.HashMap;
import java.util.Map;

import app.evnorio.CollectionConfig;
import t3.eldanex.gui.query.Logger2;
import app.utils.document.DocumentField;

public abstract class PipelineStep {

    private OperationType type;

    //collection targeted by this task
    private CollectionConfig targetCollection;
    public PipelineStep(OperationType type, CollectionConfig targetCollection) {
        this.type = type;
        this.targetCollection = targetCollection;
    }

    public OperationType getType() {
        return type;
    }

    public CollectionConfig getTargetCollection() {
        return targetCollection;
    }

    public abstract String getDescription();



    //apply operation to given document
    public OutputMap applyQuietly(DocumentField document, DocumentField source) {
        // Runs apply with a logger that drops every message; ExtractArrayStep uses this for its
        // nested type change.
        return apply(document, source, message -> {});
    }

    public abstract OutputMap apply(DocumentField document, DocumentField source, Logger2 logger);

    /**
     * Does nothing by default; steps that number keys override it to restart their counters.
     */
    public void reset() { }

    //stores the values in a java.util.Map
    // can be converted back using fromMap
    public Map toMap(){
        Map map = new HashMap();
        map.put("type", this.type.toString());
        map.put("targetCollectionInfo", this.targetCollection.toMap());
        return map;
    }

    /**
     * Rebuilds a step from toMap output.
     */
    public static PipelineStep fromMap(Map map){

        // Each subclass reads its own keys from this same map, so one map carries both the shared
        // and the step-specific entries.
        CollectionConfig collectionInfo = CollectionConfig.fromMap((Map) map.get("targetCollectionInfo"));
        OperationType operationType = OperationType.valueOf((String) map.get("type"));
        switch(operationType){
            case ADD:
                return AddFieldStep.fromMap(collectionInfo, map);
            case CHANGE_TYPE:
                return ChangeTypeStep.fromMap(collectionInfo, map);
            case EXTRACT_ARRAY:
                return ExtractArrayStep.fromMap(collectionInfo, map);
            case INSERT_RELATIONSHIP:
                return InsertRelationshipStep.fromMap(collectionInfo, map);
            case UNWIND:
                return UnwindStep.fromMap(collectionInfo, map);
        }

        // Not reached, since every type has a case and valueOf rejects unknown names by throwing.
        return null;
    }

    public abstract PipelineStep copy();
    
    public boolean createsForeignKey() {return false;}
    public CollectionConfig getForeignCollection() {return null;}

    public String toString() {
        return this.targetCollection.getCollectionName()+" - "+type+": ";
    }

}
