package t3.eldanex.gui.query.step;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.evnorio.CollectionConfig;
import app.utils.document.DocumentField;

/**
 * Groups produced documents by target collection and keeps the order in which collections first
 * appear.
 */
public class OutputMap {
    // Stores the documents and their target collections
    LinkedHashMap outputs = new LinkedHashMap();
    public OutputMap() {
    }

    public void addOutput(CollectionConfig collectionInfo, DocumentField documentField) {
        // Relies on CollectionConfig equality, so equal configs share one list.
        if (outputs.containsKey(collectionInfo)) ((List) outputs.get(collectionInfo)).add(documentField);
        else {
            List documentFieldList = new ArrayList();
            documentFieldList.add(documentField);
            outputs.put(collectionInfo, documentFieldList);
        }
    }

    public LinkedHashMap getOutputs() {
        return outputs;
    }
}
