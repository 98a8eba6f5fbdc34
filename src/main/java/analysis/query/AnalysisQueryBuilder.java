package analysis.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.analysis.model.AnalysisResult;
import t3.analysis.model.TypeNode;
import t3.analysis.model.FieldNode;
import t3.analysis.model.NumericNode;
import t3.analysis.model.SchemaNode;
import app.analysis.ui.FieldFilterProvider;
import t3.utils.DocumentConverter;
import app.utils.document.FieldType;

/**
 * Builds mongo query filters for the nodes of an analysis result.
 * <p>Typical ways of use are:
 * <ul>
 *     <li>Build queries for an import</li>
 * </ul>
 */
public class AnalysisQueryBuilder {

    // static class
    private AnalysisQueryBuilder() {}

    /**
     * Match an empty array or an array with any element
     */
    private static Document arrayNonEmptyElemMatch(String fieldName) {

        // check if any element exists in the array
        Document iterateFilter = new Document("$exists", Boolean.valueOf(true));

        // elemMatch with $exists true matches any array holding at least one element.
        iterateFilter = new Document(fieldName, new Document("$elemMatch", iterateFilter));

        // 'or' the array is empty
        Document notEmptyFilter = new Document(fieldName, new Document("$size", Integer.valueOf(0)));
        final List<Document> orList = new ArrayList<>();
        orList.add(notEmptyFilter);
        orList.add(iterateFilter);
        notEmptyFilter = new Document("$or", orList);

        return notEmptyFilter;
    }


    /**
     * Match an empty array or an array having a first element
     */
    private static Document arrayNonEmptyByIndex(String field) {

        // Index-based variant: "tags.0" exists only if the array has a first element.
        Document iterateFilter = new Document(field + ".0", new Document("$exists", Boolean.valueOf(true)));

        // 'or' the array is empty
        Document emtpyFilter = new Document(field, new Document("$size", Integer.valueOf(0)));
        final List<Document> orList = new ArrayList<>();
        orList.add(emtpyFilter);
        orList.add(iterateFilter);
        Document notEmptyFilter = new Document("$or", orList);

        return notEmptyFilter;

    }


    /**
     * Builds a Mongo Query Filter based on a node of the schema tree
     * @param analysis     the result tree
     * @param fieldNode    node to filter for this field and following leaves
     * @param customFilter an optional provider of an additional field filter
     *
     * @return the created mongo filter which filters the given field and its sub-nodes
     */
    public static Document buildFilter(AnalysisResult analysis, SchemaNode fieldNode, Optional<FieldFilterProvider> customFilter) {

        // check input
        if (fieldNode == null) {
            return null;
        }

        // the root node matches all documents
        if (fieldNode instanceof FieldNode) {
            // The root stands for whole documents, so an empty filter that matches everything is
            // returned.
            final FieldNode f = (FieldNode) fieldNode;
            if (f.isRoot()) {
                return new org.bson.Document();
            }
        }

        // The path begins with the root entries, which is why the loop starts at index 2.
        final List<SchemaNode> nodePath = fieldNode.getPath();

        final StringBuilder currentPath = new StringBuilder();
        Document fieldFilter = null;
        final List<Document> metaList = new ArrayList<>();

        final int numKeys = nodePath.size();

        // a top-level _id field skips the array element check below
        boolean isIdField = false;

        // The element check further down is skipped when the array node belongs to a top-level _id
        // field, i.e. its parent field is the root.
        if(fieldNode instanceof TypeNode){
            final TypeNode n = (TypeNode) fieldNode;
            final FieldNode id = n.getField();
            if(id != null){
                isIdField = id.getName().equals("_id");
                if(isIdField) {
                    final FieldNode objectId = id.getParentField();
                    isIdField = objectId != null && objectId.isRoot();
                }
            }
        }

        // the first two path entries are skipped
        for (int i = 2; i < numKeys; i++) {

            SchemaNode n = nodePath.get(i);
            boolean isLast = i + 1 == numKeys;


            if (n instanceof FieldNode) {
                final FieldNode f = (FieldNode) n;

                if (currentPath.length() > 0) {
                    if (f.isArrayIndex()) {
                        // Only numeric keys count as real indices here, e.g. "items.3"; other
                        // index keys add no meta condition.
                        if (f.getKey().matches("[0-9]+")) {
                            // the value at this path must not be an array with elements
                            Document iterateFilter = new Document("$exists", Boolean.valueOf(true));

                            iterateFilter = new Document("$elemMatch", iterateFilter);
                            // Requires that the value at the path so far is not an array with
                            // elements before the index is appended.
                            iterateFilter = new Document("$not", iterateFilter);

                            metaList.add(new Document(currentPath.toString(), iterateFilter));

                        }

                    } else if (f.isArrayElement()) {

                        // Leaf array elements add no condition; element nodes with children
                        // require a non-empty array at the path so far.
                        if (!f.isLeaf()) {
                            // has children (object type)
                            
                            Document iterateFilter = new Document("$exists", Boolean.valueOf(true));

                            iterateFilter = new Document("$elemMatch", iterateFilter);
                            metaList.add(new Document(currentPath.toString(), iterateFilter));

                        }

                    } else if(f.isElementTypeSummary()){

                        // check if there is another node
                        i++;
                        if(i >= numKeys){
                            Logger.warn("missing elements type summary");
                            return null;
                        }

                        // the node after an element type summary must be the last node
                        if(i + 1 != numKeys){
                            Logger.warn("element type summary is not last node");
                            return null;
                        }

                        if(!(nodePath.get(i) instanceof TypeNode)){
                            Logger.warn("element type summary is not an instance node: " + nodePath.get(i).getClass());
                            return null;
                        }

                        // filter by the type of the summarized elements
                        final TypeNode e = (TypeNode) nodePath.get(i);



                        // For a summary the filter matches on the element type at the parent path,
                        // and the loop ends without appending the summary key.
                        final Document ty = new Document("$type", e.getType().getMongoTypeId());
                        fieldFilter = new Document(currentPath.toString(), ty);

                        break;

                    }

                    // The dot separator is only added between keys, never before the first one.
                    currentPath.append(".");

                }

                // append the field to the path
                currentPath.append(f.getKey());

                if (isLast) {

                    fieldFilter = new Document(currentPath.toString(), new Document("$exists", Boolean.valueOf(true)));
                }


            } else if (n instanceof TypeNode) {

                final TypeNode a = (TypeNode) n;

                if (isLast) {
                    // last element

                    if (a.getType() == FieldType.ARRAY) {

                        FieldNode name = a.getField();
                        if(name != null){

                            if(name.isArrayElement()){

                                // Element-style fields use the ".0" index check, others use
                                // $elemMatch.
                                fieldFilter = arrayNonEmptyByIndex(currentPath.toString());


                            }else {

                                // check if any element exists in the array
                                fieldFilter = arrayNonEmptyElemMatch(currentPath.toString());

                            }
                        }

                    } else {

                        // ensure the type of the value

                        final Document typeFilter;
                        final List<Document> mList = new ArrayList<>();
                        // A numeric node matches any of the four numeric BSON types, because one
                        // analysed number may be stored as double, long, decimal or int.
                        if(a instanceof NumericNode){

                            // match any numeric type
                            final List<Document> numericTypes = new ArrayList<>();
                            numericTypes.add(new Document(currentPath.toString(), new Document("$type", FieldType.NUMBER.getMongoTypeId())));
                            numericTypes.add(new Document(currentPath.toString(), new Document("$type", FieldType.NUMBER_LONG.getMongoTypeId())));
                            numericTypes.add(new Document(currentPath.toString(), new Document("$type", FieldType.NUMBER_DECIMAL.getMongoTypeId())));
                            numericTypes.add(new Document(currentPath.toString(), new Document("$type", FieldType.NUMBER_INT.getMongoTypeId())));

                            final Document orCheck = new Document("$or", numericTypes);
                            typeFilter = orCheck;

                        } else {

                            typeFilter = new Document(currentPath.toString(), new Document("$type", a.getType().getMongoTypeId()));

                        }

                        mList.add(typeFilter);
                        // Excludes arrays that contain elements, so that only scalar values of
                        // that type match; this is skipped for the top-level _id.
                        if (!isIdField) {
                            Document nonEmpty = new Document("$exists", Boolean.valueOf(true));

                            nonEmpty = new Document("$elemMatch", nonEmpty);
                            nonEmpty = new Document("$not", nonEmpty);
                            final Document qFilter = new Document(currentPath.toString(), nonEmpty);

                            mList.add(qFilter);
                        }

                        customFilter.ifPresent((s) ->{
                            mList.add(s.createFilter(currentPath.toString()));
                        });

                        // The type condition, the non-array condition and the optional custom
                        // filter must all hold.
                        fieldFilter = new Document("$and", mList);
                    }

                }
            }
        }

        // insert our field filter
        if (!metaList.isEmpty()) {
            // The field filter goes first, in front of the array conditions gathered along the
            // path; it may still be null if the path gave no last-node filter.
            metaList.add(0, fieldFilter);
            fieldFilter = new Document("$and", metaList);
        }

        // add all optional filter from ui
        final Object userQuery = analysis.getQuery();
        if (userQuery instanceof org.bson.Document) {
            final Document f = (Document) userQuery;
            if (!f.isEmpty()) {
                // 'additional' filter is present, apply everything
                final List<Document> elements = new ArrayList<>();
                elements.add(f);
                // The path filter is normalised before being combined with the user query under
                // $and.
                elements.add(DocumentConverter.normalize(fieldFilter));

                fieldFilter = new Document("$and", elements);
            }
        }

        Logger.debug(DocumentConverter.toJson(fieldFilter));

        return fieldFilter;
    }

}
