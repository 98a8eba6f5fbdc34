package t3.eldanex.gui.query.step;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.evnorio.CollectionConfig;
import t3.eldanex.gui.query.Logger2;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;

/**
 * Pipeline step that emits one copy of the document per value of a source field and runs the
 * nested steps on each copy.
 */
public class UnwindStep extends PipelineStep{
    List steps;
    String fieldPath;

    public UnwindStep(CollectionConfig collectionInfo, String fieldPath, List steps) {
        super(OperationType.UNWIND, collectionInfo);
        this.fieldPath = fieldPath;
        this.steps = steps;

    }

    @Override
    public String getDescription() {
        return "Unwind "+fieldPath;
    }



    @Override
    public OutputMap apply(DocumentField document, DocumentField source, Logger2 logger) {
        OutputMap outputMap = new OutputMap();


        // The unwound field is looked up in the source document, not in the document being built.
        DocumentField2 parentField = source.resolveDottedPath(fieldPath);
        List autoincrementingSteps = new ArrayList();

        //stores the InsertRelationshipSteps that do not increment their counter automatically
        for (Object step : steps) {
            // Only relationship steps without automatic increment are collected, so each one
            // advances once per source document, not once per emitted copy.
            if (((PipelineStep) step).getType().equals(OperationType.INSERT_RELATIONSHIP) && !((InsertRelationshipStep) step).isAutomaticIncremental()) {
                autoincrementingSteps.add(step);
            }
        }

        //if the DocumentField exists
        if (parentField != null) {
            //if parentField is not an array or object field, unwind only at the pivot value
            if (!parentField.getType().equals(FieldType.OBJECT) && !parentField.getType().equals(FieldType.ARRAY)) {

                //copies the document and apply every step following unwind at pivot
                DocumentField documentCopy = document.copyDocument();
                // The source field itself is renamed, which also changes the source seen by later
                // steps.
                parentField.setName("extractedValue");
                applyToElement(parentField, documentCopy, source, logger);


                outputMap.addOutput(getTargetCollection(), documentCopy);

            }
            //if parent field is an array, or object, unwind concerns all of its values
            else {

                //copies the document and apply every step following unwind for each value (child) of the array
                for (DocumentField2 child : (List<DocumentField2>) parentField.getChildren()) {


                    DocumentField documentCopy = document.copyDocument();

                    //renames the child to "extractedValue"
                    child.setName("extractedValue");
                    applyToElement(child, documentCopy, source, logger);


                    outputMap.addOutput(getTargetCollection(), documentCopy);
                }
            }

        }


        //increments the counters of the collected InsertRelationshipSteps
        for (Object step : autoincrementingSteps) {
            ((InsertRelationshipStep) step).incrementCounter();

        }

        return outputMap;
    }


    private void applyToElement( DocumentField2 documentFieldChild, DocumentField documentCopy, DocumentField source, Logger2 logger) {

        for (Object step: steps){
            if (((PipelineStep) step).getType().equals(OperationType.ADD)) {
                // Unwound add-field steps receive the current element as their parent, so an empty
                // source path copies the element itself.
                if (((AddFieldStep) step).isUnwound()) {
                    ((AddFieldStep) step).setParentField(documentFieldChild);
                }
            }
                ((PipelineStep) step).apply(documentCopy, source, logger);

        }
    }


    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", this.fieldPath);
        List stepMaps = new ArrayList();
        for (Object step : steps) {
            stepMaps.add(((PipelineStep) step).toMap());
        }
        map.put("steps", stepMaps);
        return map;
    }

    public static UnwindStep fromMap(CollectionConfig collectionInfo, Map map) {
        String fieldPath = (String) map.get("fieldPath");
        List steps = new ArrayList();
        for (Object stepMap : (List) map.get("steps")) {
            steps.add(PipelineStep.fromMap((Map) stepMap));
        }
        return new UnwindStep(collectionInfo, fieldPath, steps);
    }

    @Override
    public PipelineStep copy() {
        List mappedSteps = new ArrayList<>();
        for (Object step: steps) {
            mappedSteps.add(((PipelineStep) step).copy());
        }
        // Nested steps are deep-copied, while the target collection is shared with the original.
        return new UnwindStep(getTargetCollection(), fieldPath, mappedSteps);
    }
}
