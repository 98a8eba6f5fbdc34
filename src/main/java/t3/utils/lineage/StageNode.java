/*
 * Turns one collection's JSON description into a LineageGraph. The root, each array and each
 * embedded document get a dataset: a uniquely named TableDataset when the key read from their
 * first property matches a record in the context's table store, or a numbered placeholder when it
 * does not. Properties are walked recursively. Arrays become ArrayNodes with their own handle;
 * embedded documents add a field lineage to the enclosing document's handle; other fields become
 * column nodes that point at a resolved dataset name and source field. Warnings go into the shared
 * context as names are read, and the set of used names and the placeholder counter carry over
 * between calls on one instance.
 */
package t3.utils.lineage;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.veltavio.TableInfo;
import t3.veltavio.access.TableRecord;
import t3.utils.BinaryTypeNames;
import t3.utils.Identifiers;
import app.utils.document.FieldType;

/**
 * Parses an individual collection's lineage info for part of the final graph.
 */
class StageNode {

    /**
     * The context supplies the warnings list, the table store and the known source GUIDs.
     */
    final LineageContext context;
    /**
     * Holds the names already handed out by createDataset, so two datasets for the same table get
     * different names on one instance.
     */
    private final Set<String> seenNames;
    /**
     * Numbers placeholders in creation order: the first gets 0 and the next gets 1. It is not
     * reset between collections.
     */
    private int anonymousCount;
    /**
     * It is set for each collection in parseCollection and used only in the text of field-name
     * warnings.
     */
    private String collectionName;

    StageNode(final LineageContext context) {
        this.context = context;
        this.seenNames = new HashSet<>();
        this.anonymousCount = 0;
    }

    final ParseResult parseCollection(final JsonObject collection) {
        // The root dataset is found from the key of the first top-level property.
        final TableInfo readDataTableInfo = findExistingDataset(readKey(collection));

        final Dataset rootDataset;

        if (readDataTableInfo != null) {
            rootDataset = createDataset(readDataTableInfo.getCatalog(), readDataTableInfo.getSchema(), readDataTableInfo.getTable());
        } else {
            rootDataset = new DatasetPlaceholder(anonymousCount++);
        }

        final String sqlName = context.readSqlName(collection);
        context.warnings.addAll(Identifiers.validateSqlName(sqlName));

        // This must be set before parseProperties runs, because parseProperties quotes it in its
        // warnings.
        collectionName = LineageContext.getString(collection, "collectionName");
        context.warnings.addAll(Identifiers.validateCollectionName(collectionName));

        final LineageGraph graph = new LineageGraph(rootDataset);
        parseProperties(graph, graph.getRoot(), graph.getRoot().getObjectNode(), collection, rootDataset);
        return new ParseResult(graph, sqlName, collectionName);
    }

    private TableInfo findExistingDataset(final LineageKey key) {
        // An empty key skips the table store lookup altogether.
        if (key.isEmpty()) {
            return null;
        }

        // The store's results are filtered again with matchesRecord, which also accepts the
        // container as a catalog. The first record that passes wins.
        final TableRecord record = context.tableStore.findTables(null, key.getContainerName(), key.getEntityName(), null)
            .stream()
            .filter(key::matchesRecord)
            .findFirst()
            .orElse(null);

        if (record == null) {
            return null;
        }

        // The TableInfo is normalized before its parts are passed to createDataset.
        return new TableInfo(record.getCatalog(), record.getSchema(), record.getName()).normalize();
    }

    private void parseProperties(final LineageGraph graph, final DocumentNode doc, final GroupNode object, final JsonObject parent, final Dataset dataset) {
        final List<JsonObject> properties = LineageContext.getObjects(parent, "properties");

        for (final JsonObject prop : properties) {
            final String propType = LineageContext.getString(prop, "type");
            final String propName = LineageContext.getString(prop, "name");

            context.warnings.addAll(Identifiers.validateFieldName(propName, String.format("(%s) collection", collectionName)));

            if (propType.equals("array")) {
                final List<JsonObject> subProperties = LineageContext.getObjects(prop, "properties");
                final JsonObject arrayElement;

                // A single unnamed entry describes the array's elements.
                if (subProperties.size() == 1 && LineageContext.findString(subProperties.get(0), "name").isEmpty()) {
                    arrayElement = subProperties.get(0);
                } else {
                    arrayElement = prop;
                }

                final TableInfo readDataTableInfo = findExistingDataset(readKey(arrayElement));
                final Dataset arrayDataset;
                // The mappings stay empty when no table matched.
                List<FieldMapping> fieldMappings = new ArrayList<>();

                if (readDataTableInfo != null) {
                    arrayDataset = createDataset(readDataTableInfo.getCatalog(), readDataTableInfo.getSchema(), readDataTableInfo.getTable());
                    fieldMappings = buildFieldMappings(prop, dataset, arrayDataset);
                } else {
                    arrayDataset = new DatasetPlaceholder(anonymousCount++);
                }

                // The array's handle records the enclosing dataset's name as its source, together
                // with the join fields found between the two datasets.
                final DatasetHandle datasetHandle = new DatasetHandle(arrayDataset, dataset.getName(), fieldMappings);
                final ArrayNode arrayNode = new ArrayNode(datasetHandle);
                final GroupNode nestedObj = new GroupNode();
                arrayNode.setChild(nestedObj);
                // Nested fields are parsed against the array node and its dataset, so their
                // columns resolve within the array's scope.
                parseProperties(graph, arrayNode, nestedObj, arrayElement, arrayDataset);
                object.put(propName, arrayNode);
            } else if (propType.equals("document")) {
                final TableInfo readDataTableInfo = findExistingDataset(readKey(prop));

                final Dataset docDataset;
                List<FieldMapping> fieldMappings = new ArrayList<>();

                if (readDataTableInfo != null) {
                    docDataset = createDataset(readDataTableInfo.getCatalog(), readDataTableInfo.getSchema(), readDataTableInfo.getTable());
                    fieldMappings = buildFieldMappings(prop, dataset, docDataset);
                } else {
                    docDataset = new DatasetPlaceholder(anonymousCount++);
                }

                // An embedded document gets no node of its own. Its lineage is attached to the
                // enclosing document's handle, and its properties carry on under that same
                // document node with the new dataset.
                doc.getHandle().addFieldLineage(docDataset, dataset.getName(), fieldMappings);
                final GroupNode nestedObj = new GroupNode();
                object.put(propName, nestedObj);
                parseProperties(graph, doc, nestedObj, prop, docDataset);
            } else {
                final FieldType fieldType = readFieldType(prop);
                final String datasetName = findSourceName(graph, doc, dataset, prop);
                final String fieldName = readSourceName(prop);
                object.put(propName, new ColumnRef(new ColumnSource(datasetName, fieldName), fieldType));
            }
        }
    }

    private TableDataset createDataset(final String containerName, final String entityName, final String name) {
        // The table name and seenNames go to BinaryTypeNames.makeUnique, and the returned name is
        // recorded so that later calls see it.
        final TableDataset dataset = new TableDataset(BinaryTypeNames.makeUnique(name, seenNames), containerName, entityName, name);
        seenNames.add(dataset.getName());
        return dataset;
    }

    private List<FieldMapping> buildFieldMappings(final JsonObject prop, final Dataset parent, final Dataset child) {
        // Placeholders have no table key, so no mapping can be derived for them.
        if (parent instanceof DatasetPlaceholder || child instanceof DatasetPlaceholder) {
            return Collections.emptyList();
        }

        final LineageKey parentKey = new LineageKey((TableDataset) parent);
        final LineageKey childKey = new LineageKey((TableDataset) child);

        final List<List<FieldMapping>> fieldMappings = new ArrayList<>();

        for (final JsonObject source : LineageContext.getObjects(prop, "sources")) {
            // Only sources whose foreign key names a referred field count. The foreign-key object
            // and its referred field each give a key paired with a source attribute name.
            if (source.has("lineageForeignKeys") && source.getAsJsonObject("lineageForeignKeys").has("lineageReferredField")) {
                final Map<LineageKey, String> fieldPairs = new HashMap<>();
                final JsonObject element = source.getAsJsonObject("lineageForeignKeys");
                final JsonObject referredField = element.getAsJsonObject("lineageReferredField");

                for (final JsonObject key : Arrays.asList(element, referredField)) {
                    fieldPairs.put(readSourceKey(key), readSourceName(key));
                }

                // A mapping is made only when both the parent's key and the child's key are found,
                // and the parent's field becomes the source side. Keys are compared with
                // LineageKey.equals, which skips the container when either side lacks one.
                if (fieldPairs.containsKey(parentKey) && fieldPairs.containsKey(childKey)) {
                    fieldMappings.add(Collections.singletonList(new FieldMapping(fieldPairs.get(parentKey), fieldPairs.get(childKey))));
                }
            }
        }

        // Only the first qualifying source is used; each candidate list holds exactly one mapping.
        return fieldMappings.stream()
            .findFirst()
            .orElse(Collections.emptyList());
    }

    private LineageKey readKey(final JsonObject prop) {
        if (LineageContext.isObjectType(prop) && prop.has("properties")) {
            // The loop returns on its first pass, so only the first property is read.
            for (final JsonObject e : LineageContext.getObjects(prop, "properties")) {
                // The key is read from the first property
                return readSourceKey(e);
            }
        }

        return LineageKey.EMPTY;
    }

    private LineageKey readSourceKey(final JsonObject e) {
        final JsonObject src = findMatchingSource(e);
        final String containerName = LineageContext.findString(src, "lineageSourceContainerBusName").orElse(null);
        final String entityName = LineageContext.findString(src, "lineageSrcEntityBusName").orElse(null);
        return new LineageKey(containerName, entityName);
    }

    private JsonObject findMatchingSource(final JsonObject e) {
        if (e.get("sources") == null) {
            return null;
        }

        // Find a source whose GUID is known to the context
        for (final JsonObject source : LineageContext.getObjects(e, "sources")) {
            // A source is accepted only if its GUID is known to the context, and the first such
            // source wins.
            if (context.sourceGuids.contains(LineageContext.getString(source, "lineageSourceGUID"))) {
                return source;
            }
        }

        return null;
    }

    private FieldType readFieldType(final JsonObject prop) {
        final String type = LineageContext.getString(prop, "type");

        // Unknown types read as STRING, and a numeric field with an unrecognized mode reads as
        // NUMBER_LONG.
        switch (type) {
            case "numeric":
                final String mode = LineageContext.getString(prop, "mode");

                switch (mode) {
                    case "integer32":
                        return FieldType.NUMBER_INT;

                    case "integer64":
                        return FieldType.NUMBER_LONG;

                    case "decimal128":
                        return FieldType.NUMBER_DECIMAL;

                    case "double":
                        return FieldType.NUMBER;

                    default:
                        return FieldType.NUMBER_LONG;
                }

            case "boolean":
                return FieldType.BOOLEAN;

            case "date":
            case "timestamp":
                return FieldType.DATE;

            case "string":
                return FieldType.STRING;

            case "objectId":
                return FieldType.OBJECT_ID;

            case "array":
                return FieldType.ARRAY;

            case "document":
                return FieldType.DOCUMENT;

            case "regex":
                return FieldType.REGEX;

            case "binary":
                return FieldType.BINARY;

            case "symbol":
                return FieldType.SYMBOL;

            case "null":
                return FieldType.NULL;

            case "minKey":
                return FieldType.MIN_KEY;

            case "maxKey":
                return FieldType.MAX_KEY;

            default:
                return FieldType.STRING;
        }
    }

    private String findSourceName(final LineageGraph graph, final DocumentNode doc, final Dataset dataset, final JsonObject prop) {
        // A resolver is built anew for each scalar field from the graph as it stands, so the
        // datasets attached earlier in the walk are visible to it.
        final FieldSourceResolver resolver = new FieldSourceResolver(graph);
        final LineageKey key = readSourceKey(prop);

        // Takes the first TableDataset available to this document's handle that matches the
        // field's key. Placeholders never match.
        final Dataset match = resolver.availableDatasets(doc.getHandle())
            .stream()
            .filter(d -> {
                if (d instanceof TableDataset) {
                    return key.matches((TableDataset) d);
                } else {
                    return false;
                }
            })
            .findFirst()
            .orElse(null);

        if (match != null) {
            return match.getName();
        }

        // With no match, the field is attributed to the dataset currently being parsed.
        return dataset.getName();
    }

    private String readSourceName(final JsonObject prop) {
        final JsonObject src = findMatchingSource(prop);

        // Without a recognized source, the property's own name serves as its source field.
        if (src == null) {
            return LineageContext.getString(prop, "name");
        }

        return LineageContext.getString(src, "lineageSourceAttrBusName");
    }
}
