package app.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.veltavio.ReadContext;

/**
 * Orders the fields of the documents one SQL read builds: the fields that identify a document (the
 * key fields of its group in the read's plan) come first, in the order the keys were given; the
 * other fields keep the order they were read in. The orders are kept for the read's ReadContext,
 * which DocumentBuilder is handed for every row, so the reader only registers them once.
 */
public class OptionsSorter {

    /** Key-field orders by read; a read that is gone takes its orders with it. */
    private static final Map<ReadContext, List<List<String>>> ORDERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final ReadContext context;

    public OptionsSorter(ReadContext context) {
        this.context = context;
    }

    /** Registers the key fields of one kind of document; an empty list orders nothing. */
    public void add(List<String> keyFields) {
        if (context == null || keyFields == null || keyFields.isEmpty()) {
            return;
        }
        ORDERS.computeIfAbsent(context, c -> new CopyOnWriteArrayList<>()).add(List.copyOf(keyFields));
    }

    /**
     * Puts the key fields first in the document and in every document embedded in it. A document
     * takes the first registered order whose fields it all holds.
     */
    static void sort(ReadContext context, FieldList document) {
        List<List<String>> orders = context == null ? null : ORDERS.get(context);
        if (orders != null && !orders.isEmpty()) {
            sortFields(orders, document);
        }
    }

    private static void sortFields(List<List<String>> orders, FieldList document) {
        for (List<String> keys : orders) {
            if (keys.stream().allMatch(document::hasField)) {
                for (int i = 0; i < keys.size(); i++) {
                    DocumentField2 field = document.getField(keys.get(i));
                    document.removeField(field);
                    document.insert(i, field);
                }
                break;
            }
        }
        for (Object child : new ArrayList<>(document.getChildren())) {
            sortChild(orders, (DocumentField2) child);
        }
    }

    private static void sortChild(List<List<String>> orders, DocumentField2 child) {
        if (child instanceof FieldList) {
            sortFields(orders, (FieldList) child);
        } else if (child instanceof ArrayField) {
            for (Object element : ((ArrayField) child).getElements()) {
                sortChild(orders, (DocumentField2) element);
            }
        }
    }
}
