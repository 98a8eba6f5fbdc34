package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.DocumentField2;

/**
 * A document field by name with every type it was seen with, in the order first seen.
 */
public class MongoField {

    private final String name;

    private final List<MongoType> types = new ArrayList<>();

    public MongoField(String name, List<MongoType> types) {
        this.name = name;
        for (MongoType type : types) {
            if (!this.types.contains(type)) {
                this.types.add(type);
            }
        }
    }

    public String getName() {
        return name;
    }

    public List<MongoType> getTypes() {
        return new ArrayList<>(types);
    }

    /** The first type seen, or {@link MongoTypes#DEFAULT_TYPE} for a field without types. */
    public MongoType getType() {
        return types.isEmpty() ? MongoTypes.DEFAULT_TYPE : types.get(0);
    }

    /**
     * The type of a field of the document model. A field without a type gets the default type
     * when useDefault is set, else null; documents count as objects when objectAsDocument is set.
     */
    public static MongoType toMongoType(DocumentField2 field, boolean objectAsDocument, boolean useDefault) {
        if (field.getType() == null) {
            return useDefault ? MongoTypes.DEFAULT_TYPE : null;
        }
        if (objectAsDocument && field.getType() == app.utils.document.FieldType.DOCUMENT) {
            return new MongoType(app.utils.document.FieldType.OBJECT);
        }
        return new MongoType(field.getType());
    }
}
