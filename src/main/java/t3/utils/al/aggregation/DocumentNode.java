/*
 * Builds one output document from named result values and emits its fields in a key order fixed at
 * construction; being a ResultValue itself, it nests inside other documents and lists.
 */
package t3.utils.al.aggregation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;

class DocumentNode implements ResultValue
{

    private final List<String> orderedKeys;
    private final Map<String, ResultValue> fields;
    public DocumentNode(List<String> orderedKeys)
    {
        fields = new LinkedHashMap<>();
        this.orderedKeys = orderedKeys;
    }

    public DocumentField toRecord()
    {
        return DocumentConverter.toRootField(toDocument());
    }
    void putField(String key, ResultValue value)
    {
        // Each key may be set only once; a second value for the same key, such as two plan entries
        // sharing a name, raises IllegalArgumentException.
        if(fields.containsKey(key))
        {
            throw new IllegalArgumentException("More than one object has a field with key \"" + key + "\"");
        }
        fields.put(key, value);
    }

    public Document toDocument()
    {
        Map<String, ResultValue> orderedFields = orderedFieldMap();
        Document document = new Document();
        for(String key : orderedFields.keySet())
        {
            // Each child is converted through toValue, so nested nodes become nested Documents and
            // lists become Lists.
            document.put(key, orderedFields.get(key).toValue());
        }
        return document;
    }

    /**
     * Returns the fields in the order of orderedKeys; fields whose key is not in orderedKeys are left out.
     */
    private Map<String, ResultValue> orderedFieldMap()
    {
        Map<String, ResultValue> orderedFields = new LinkedHashMap<>();
        for(String key : orderedKeys)
        {
            if(fields.containsKey(key))
            {
                orderedFields.put(key, fields.get(key));
            }
        }
        return orderedFields;
    }

    @Override
    public boolean hasFieldError()
    {
        // Checks every stored field, including ones whose key is missing from orderedKeys and so
        // never appear in the document.
        Collection<ResultValue> resultValues = this.fields.values();
        return resultValues.stream().anyMatch(ResultValue::hasFieldError);
    }

    @Override
    public boolean hasRowError()
    {
        Collection<ResultValue> resultValues = this.fields.values();
        return resultValues.stream().anyMatch(ResultValue::hasRowError);
    }

    @Override
    public Object toValue()
    {
        return toDocument();
    }
}
