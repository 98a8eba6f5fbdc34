package app.utils.uuid;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentRoot;
import app.utils.document.FieldContainer;
import app.utils.document.FieldList;
import app.utils.document.FieldType;

/**
 * Document Converter class. Allows converting {@link FieldList} into
 * {@link Document} and vice versa.
 */
public class DocumentConverter {

    /**
     * Private Constructor
     */
    private DocumentConverter() {
    }

    /**
     * Will return a {@link Document} for the given {@link FieldList} by recursively iterating over all DocumentFields in FieldList.
     *
     * @param fieldList The FieldList
     * @return The Document
     */
    public static Document toDocument(FieldList fieldList) {
        // The tree is built breadth-first through a queue rather than by recursion. Containers are
        // created empty and attached to their parent at once, and their children are filled in
        // later from the queue.
        if (fieldList == null) {
            return null;
        }

        Document document = new Document();
        final Queue<KeyedRef> q = new LinkedList<>();
        enqueueChildren(q, fieldList, document);

        while (!q.isEmpty()) {
            processQueueItem(q.poll(), q);
        }

        return document;
    }

    /**
     * Returns a list for the given {@link ArrayField}.
     *
     * @param arrayField the array field to be converted to a List
     * @return a list of objects
     */
    public static List toList(ArrayField arrayField) {
        if (arrayField == null) {
            return null;
        }

        List list = new ArrayList();
        final Queue<KeyedRef> q = new LinkedList<>();
        enqueueChildren(q, arrayField, list);

        while (!q.isEmpty()) {
            processQueueItem(q.poll(), q);
        }

        return list;
    }

    /**
     * Adds the first level of children of a top level container to the queue.
     *
     * @param q          the queue to which the KeyedRefs will be added
     * @param container  the top level container
     * @param parentRefs the object acting as the 'parent' of the given container
     */
    private static void enqueueChildren(final Queue<KeyedRef> q, final FieldContainer container, final Object parentRefs) {
        // Null children are skipped, so they never appear in the output.
        for (final DocumentField2 field : (List<DocumentField2>) container.getChildren()) {
            if (field == null) {
                continue;
            }
            q.add(new KeyedRef(container, parentRefs, field.getName(), field));
        }
    }

    /**
     * Processes a single KeyedRef item from a queue, obtains a DocumentField for that item and then adds this field back to the parent if applicable.
     * <p>
     * If the given item's reference represents an array or container, that container's child(ren) will be added. These resulting child(ren)'s reference(s)
     * will be added to the queue.
     *
     * @param ref the reference to be used to resolve the associated DocumentField.
     * @param q   the queue to pass on to the new children (if found)
     * @throws IllegalArgumentException if the parent object is neither a Document nor a List.
     */
    private static void processQueueItem(final KeyedRef ref, final Queue<KeyedRef> q) throws IllegalArgumentException {
        final String key = ref.key;
        final FieldContainer codec = ref.codec;
        // A ref with no field of its own is looked up by key in its container.
        final DocumentField2 field = (ref.callback == null) ? codec.getField(key) : ref.callback;
        final Object documentRef = ref.value;

        attachField(field, q, documentRef, key);
    }

    /**
     * Adds the children of a DocumentField to the queue. These children are returned as Documents or Lists and put into a new object. This object is returned
     * along with the children. The component in charge of this loop can then set this new child to the place in the parent where it must be inserted.
     *
     * @param field                   the field to process
     * @param q                       the queue to put the children of the field into
     * @param parentDocumentAsDocument the parentRef container that will hold the to-be-created document
     * @param key                     the key of the new child
     */
    private static void attachField(final DocumentField2 field, final Queue<KeyedRef> q, final Object parentDocumentAsDocument, final String key) {
        Object val;
        if (field instanceof FieldList) {
            val = new Document();
            final FieldList fList = (FieldList) field;
            for (final DocumentField2 subfield : (List<DocumentField2>) fList.getChildren()) {
                if (subfield == null) {
                    continue;
                }
                // These refs carry no field, so processQueueItem resolves them through
                // fList.getField(name).
                q.add(new KeyedRef(fList, val, subfield.getName()));
            }
        } else if (field instanceof ArrayField) {
            val = new ArrayList();
            final ArrayField arrayField = (ArrayField) field;
            final List children = arrayField.getElements();
            for (int i = 0, size = children.size(); i < size; ++i) {
                // The index becomes the key. List parents ignore it and append in queue order,
                // which keeps the element order.
                q.add(new KeyedRef(arrayField, val, Integer.toString(i), (DocumentField2) children.get(i)));
            }
        } else {
            // A null field adds nothing to the parent, so the key is dropped.
            if (field == null) {
                return;
            }
            val = field.getValue();
        }
        appendToParent(parentDocumentAsDocument, val, key);
    }

    private static void appendToParent(final Object parent, final Object newElement, final String key) {
        // List parents ignore the key, so the correct order depends on children being queued in
        // sequence.
        if (parent instanceof Document) {
            ((Document) parent).append(key, newElement);
        } else if (parent instanceof List) {
            ((List) parent).add(newElement);
        } else {
            throw new IllegalArgumentException("Unexpected object type as parent");
        }
    }

    /**
     * Returns a {@link DocumentRoot} for the given {@link Document}.
     *
     * @param document the document
     * @return the found DocumentRoot or null
     * @throws IllegalArgumentException if field is illegal!
     */
    public static DocumentRoot toRootField(final Document document) throws IllegalArgumentException {
        return (DocumentRoot) convertDocument(document, true);
    }

    /**
     * Returns a {@link FieldList} for the given {@link Document}.
     *
     * @param document the document
     * @return the found FieldList or null
     * @throws IllegalArgumentException if field is illegal!
     */
    public static FieldList toRootContainer(final Document document) throws IllegalArgumentException {
        return convertDocument(document, false);
    }

    /**
     * Returns an {@link ArrayField} for the given {@link List}.
     *
     * @param documentAsList the list
     * @return the found ArrayField or null
     */
    public static ArrayField toArrayField(final List documentAsList) {
        if (documentAsList == null) {
            return null;
        }

        // The root array has an empty name.
        final ArrayField af = new ArrayField("");
        final Queue<KeyedRef> q = new LinkedList<>();
        enqueueListIndices(q, documentAsList, af);

        while (!q.isEmpty()) {
            resolveChild(q.poll(), q);
        }

        return af;
    }

    /**
     * Method for creating all <i>first level</i> field lists.
     *
     * @param document the original document
     * @param doc      whether the result should be a {@link DocumentRoot} instead of a plain FieldList
     * @throws IllegalArgumentException if an illegal argument occurs
     */
    private static FieldList convertDocument(final Document document, final boolean doc) throws IllegalArgumentException {
        if (document == null) {
            return null;
        }
        // With doc set the root is a DocumentRoot, otherwise a FieldList with an empty name.
        final FieldList fieldList = (doc) ? new DocumentRoot() : new FieldList("");
        final Queue<KeyedRef> q = new LinkedList<>();
        enqueueDocumentKeys(q, document, fieldList);
        while (!q.isEmpty()) {
            resolveChild(q.poll(), q);
        }
        return fieldList;
    }

    /**
     * Adds the given child field to the parent field from the given reference.
     * <p>
     * The given keyedRef should then contain the parentRef.
     *
     * @param keyedRef the keyed ref containing the container (parent) and the parent ref
     * @param q        the queue to pass on to the new children (if found)
     * @throws IllegalArgumentException if the value, its parent object or its container is of an unsupported type
     */
    private static void resolveChild(final KeyedRef keyedRef, final Queue<KeyedRef> q) throws IllegalArgumentException {
        final String key = keyedRef.key;
        final Object objRef = getChildValue(keyedRef.value, key);
        final DocumentField2 field = createField(objRef, keyedRef, q);
        final FieldContainer codec = keyedRef.codec;
        addToContainer(field, codec);
    }

    /**
     * Returns the child value from the given parent container.
     *
     * @param parent the parent container
     * @param key    the key to obtain its field
     * @return the child value
     * @throws IllegalArgumentException if the parent object is neither a Document nor a List
     */
    private static Object getChildValue(final Object parent, final String key) throws IllegalArgumentException {
        Object child;
        if (isDocument(parent)) {
            child = ((Document) parent).get(key);
        } else if (isList(parent)) {
            // In lists the key is the decimal index, for example "2" gives element 2.
            child = ((List) parent).get(Integer.parseInt(key));
        } else {
            throw new IllegalArgumentException("Unknown container type encountered");
        }
        return child;
    }

    /**
     * Returns a proper DocumentField for the given ref object. The container field is returned when ref is also an array or container.
     * <p>
     * If the ref is an array or container, that container's children will be added to the given queue and the queue must
     * be passed to this method. This will allow the children processing to happen later.
     *
     * @param ref      a proper type for the field (ex. String, Date, int...)
     * @param keyedRef the reference which has the reference to the container and the key for this field
     * @param q        the queue to pass on to the new children (if found)
     * @return the new DocumentField built with the given keyedRef and the object ref type
     * @throws IllegalArgumentException if the field is unknown
     */
    private static DocumentField2 createField(final Object ref, final KeyedRef keyedRef, final Queue<KeyedRef> q) throws IllegalArgumentException {

        final FieldContainer parent = keyedRef.codec;
        final String key = keyedRef.key;

        // Values of a type not covered by fieldTypeOf stop the whole conversion with
        // IllegalArgumentException.
        final FieldType ft = fieldTypeOf(ref);
        if (ft.equals(FieldType.UNKNOWN)) {
            throw new IllegalArgumentException("Illegal value type");
        }
        DocumentField2 field;
        if (ft.equals(FieldType.OBJECT)) {
            final Document document = (Document) ref;
            field = newObjectField(document, key, q);
        } else if (ft.equals(FieldType.ARRAY)) {
            final List array = (List) ref;
            field = newArrayField(array, key, q);
        } else {
            // A document shaped like a DBRef is stored as a DBRef object. Pointer and DBRef
            // instances are kept as they are.
            final Object val = (ft.equals(FieldType.DBREF) && isDocument(ref))? toDBRef(ref) : ref;
            field = new DocumentField2(parent, key, ft, val);
        }
        return field;
    }

    /**
     * Returns an instance of DBRef equivalent to a given DBRef represented as a document.
     *
     * @param ref the DBRef represented as a document
     * @return the given DBRef as an instance of {@link DBRef}
     */
    private static DBRef toDBRef(final Object ref) {
        final Document doc = (Document) ref;
        final String collectionName = doc.getString("$ref");
        final Object id = doc.get("$id");
        final DBRef dbRef;
        // Three keys means $ref, $id and $db, as checked by isDBRef, so the database name is set
        // only in that case.
        if (doc.keySet().size() == 3) {
            final String dbName = doc.getString("$db");
            dbRef = new DBRef(dbName, collectionName, id);
        } else {
            dbRef = new DBRef(collectionName, id);
        }
        return dbRef;
    }

    /**
     * Adds the given {@link DocumentField} representing a child to the given {@link FieldContainer} parent.
     *
     * @param field     the child that will get added to the parent
     * @param container the container
     * @throws IllegalArgumentException if the container is neither FieldList nor ArrayField
     */
    private static void addToContainer(final DocumentField2 field, final FieldContainer container) throws IllegalArgumentException {
        if (container instanceof FieldList) {
            final FieldList ref = (FieldList) container;
            ref.append(field);
        } else if (container instanceof ArrayField) {
            final ArrayField codec = (ArrayField) container;
            codec.addElement(field);
        } else {
            throw new IllegalArgumentException("Invalid ContainerField (parent) encountered! " + container.getName() + " class: " + container.getClass());
        }
    }

    /**
     * Enqueues a new Object field and returns it.
     *
     * @param document the document
     * @param key      the key for this field
     * @param q        the queue of (KeyedRef) items to fill the object field
     * @return the new Object field
     */
    private static FieldList newObjectField(final Document document, final String key, final Queue<KeyedRef> q) {
        FieldList ref = new FieldList(key);
        enqueueDocumentKeys(q, document, ref);
        return ref;
    }

    /**
     * Enqueues a new Array field and returns it.
     *
     * @param array the array to process
     * @param key   the key for this field
     * @param q     the queue of (KeyedRef) items to fill the array field
     * @return the new array field
     */
    private static ArrayField newArrayField(final List array, final String key, final Queue<KeyedRef> q) {
        ArrayField ref = new ArrayField(key);
        enqueueArrayIndices(array, ref, q);
        return ref;
    }

    /**
     * Enqueues the list's indexes into the given queue. Each index as a separate KeyedRef item into the queue referencing the parent ArrayField.
     *
     * @param q      the queue to hold the KeyedRef items
     * @param doc    the list to enqueue its indexes
     * @param parent the parent container (ArrayField)
     */
    private static void enqueueListIndices(final Queue<KeyedRef> q, final List doc, final ArrayField parent) {
        for (int i = 0; i < doc.size(); ++i) {
            q.add(new KeyedRef(parent, doc, Integer.toString(i)));
        }
    }

    /**
     * Enqueues the documents' keys of the given doc into the given queue, with reference to the given parent FieldList.
     *
     * @param q      the queue
     * @param doc    the document to enqueue its keyRefs.
     * @param parent the parent container (FieldList)
     */
    private static void enqueueDocumentKeys(final Queue<KeyedRef> q, final Document doc, final FieldList parent) {
        doc.keySet().forEach(k -> q.add(new KeyedRef(parent, doc, k)));
    }

    /**
     * Enqueues every index of the given list as a KeyedRef item referencing the parent ArrayField.
     *
     * @param doc    the list
     * @param parent the parent container (Array)
     * @param q      the queue to hold the KeyedRef items
     */
    private static void enqueueArrayIndices(final List doc, final ArrayField parent, final Queue<KeyedRef> q) {
        for (int i = 0; i < doc.size(); ++i) {
            q.add(new KeyedRef(parent, doc, String.valueOf(i)));
        }
    }

    /**
     * Returns the FieldType of the given object.
     *
     * @param object the object
     * @return its FieldType
     */
    public static FieldType fieldTypeOf(final Object object) {
        FieldType type = FieldType.UNKNOWN;
        if (object == null) {
            type = FieldType.NULL;
        } else if (object instanceof String || object instanceof Character) {
            type = FieldType.STRING;
        } else if (isDBRef(object)) {
            type = FieldType.DBREF;
        } else if (isDocument(object)) {
            type = FieldType.OBJECT;
        } else if (isList(object)) {
            type = FieldType.ARRAY;
        } else if (object instanceof Double) {
            type = FieldType.NUMBER;
        } else if (object instanceof Integer) {
            type = FieldType.NUMBER_INT;
        } else if (object instanceof Long) {
            type = FieldType.NUMBER_LONG;
        } else if (object instanceof Decimal128) {
            type = FieldType.NUMBER_DECIMAL;
        } else if (isObjectId(object)) {
            type = FieldType.OBJECT_ID;
        } else if (object instanceof Boolean) {
            type = FieldType.BOOLEAN;
        } else if (object instanceof Date) {
            type = FieldType.DATE;
        } else if (object instanceof BsonTimestamp) {
            type = FieldType.TIMESTAMP;
        } else if (isBinary(object) || isByteArray(object)) {
            type = FieldType.BINARY;
        } else if (object instanceof UUID) {
            type = FieldType.BINARY;
        } else if (object instanceof CodeWithScope) {
            type = FieldType.CODE_WITH_SCOPE;
        } else if (object instanceof Code) {
            type = FieldType.CODE;
        } else if (object instanceof Pattern || object instanceof BsonRegularExpression) {
            type = FieldType.REGEX;
        } else if (object instanceof MinKey) {
            type = FieldType.MIN_KEY;
        } else if (object instanceof MaxKey) {
            type = FieldType.MAX_KEY;
        } else if (object instanceof Symbol) {
            type = FieldType.SYMBOL;
        } else if (object instanceof BsonUndefined) {
            type = FieldType.UNDEFINED;
        }

        return type;
    }

    /**
     * Checks if the object is a document.
     *
     * @param obj the object to be checked
     * @return {@code true} if the given object is a document. {@code false} otherwise
     */
    private static boolean isDocument(final Object obj) {
        return obj instanceof Document;
    }

    /**
     * Checks if the object is an array.
     *
     * @param obj the object to be checked
     * @return {@code true} if the obj param is an array.
     */
    private static boolean isList(final Object obj) {
        return obj instanceof List;
    }

    /**
     * Checks if the object is a byte array.
     *
     * @param obj the object to be checked.
     * @return {@code true} obj is a byte array. {@code false} otherwise.
     */
    private static boolean isByteArray(final Object obj) {
        return obj instanceof byte[];
    }

    /**
     * Checks if the object is a {@link Binary}.
     *
     * @param obj the object to be checked.
     * @return {@code true} obj is a Binary. False otherwise.
     */
    private static boolean isBinary(final Object obj) {
        return obj instanceof Binary;
    }

    /**
     * Validates if the object is a DBRef
     *
     * @param obj the object to be checked.
     * @return {@code true} if object is a DBRef. {@code false} otherwise.
     */
    private static boolean isDBRef(final Object obj) {
        if (obj instanceof BsonDbPointer || obj instanceof DBRef) {
            return true;
        }
        if (isDocument(obj)) {
            final Document doc = (Document) obj;
            // A document counts as a DBRef only if $id is an ObjectId and the keys are exactly
            // $ref and $id, plus $db if present. Any extra key makes it a plain object.
            if (doc.containsKey("$ref") && doc.containsKey("$id") && isObjectId(doc.get("$id"))) {
                return (doc.keySet().size()) == 2 || (doc.keySet().size() == 3 && doc.containsKey("$db"));
            }
        }
        return false;
    }

    /**
     * Validates if the given object is an instance of ObjectId
     *
     * @param obj the object to be checked
     * @return {@code true} if object is instance of Object ID. {@code false} otherwise.
     */
    private static boolean isObjectId(final Object obj) {
        return obj instanceof ObjectId;
    }
}
