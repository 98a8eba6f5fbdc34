package app.utils.document;

import java.util.List;

import app.veltavio.ReadContext;

/**
 * Builds one document from the fields read for a row of a table. A field named with dots
 * ("address.city") goes into embedded documents made on the way, so the columns of a row can fill
 * one nested document. A later field of the same name replaces an earlier one. The read's key
 * fields are put first (see OptionsSorter).
 */
public class DocumentBuilder {

    /** The read the row belongs to. */
    private final ReadContext context;

    public DocumentBuilder(ReadContext context) {
        this.context = context;
    }

    public DocumentField build(List fields) {
        DocumentField document = new DocumentField();
        document.setKeyName("_id");
        for (Object item : fields) {
            DocumentField2 field = (DocumentField2) item;
            String[] steps = field.getName().split("\\.");
            FieldList parent = document;
            for (int i = 0; i < steps.length - 1; i++) {
                DocumentField2 next = parent.getField(steps[i]);
                if (!(next instanceof FieldList)) {
                    if (next != null) {
                        parent.removeField(next);
                    }
                    next = new FieldList(parent, steps[i], FieldType.OBJECT);
                    parent.append(next);
                }
                parent = (FieldList) next;
            }
            String name = steps[steps.length - 1];
            DocumentField2 existing = parent.getField(name);
            if (existing != null) {
                parent.removeField(existing);
            }
            field.setName(name);
            parent.append(field);
        }
        // The key fields registered for this read come first (OptionsSorter).
        OptionsSorter.sort(context, document);
        return document;
    }
}
