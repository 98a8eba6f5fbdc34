/*
 * Holds an ordered list of DocumentField records for one collection, with a name, an optional
 * styled name and an optional storage token. Every method that inserts records (setRecords, add,
 * addAll, setAt) first sets the key name to "_id" on any record whose findSelfField returns null.
 * Records can be found by position, by identity, by raw key value or by a key value evaluated in a
 * context, and dominantType tallies field types across records. Instances come only from the
 * static factories, because both constructors are private.
 */
package app.utils.document;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.utils.EvaluationContext;

public class DocumentSet {

    protected List records;

    protected String name;

    protected StyledString styledName;

    // nullable
    private final String storageToken;

    public List getRecords() {
        return records;
    }

    /**
     * Keeps the given list itself, not a copy, so the caller's later changes show through. Ids are
     * ensured only for the records present at this call.
     */
    public void setRecords(List records) {
        ensureIdAll(records);
        this.records = records;
    }

    public void add(DocumentField record) {
        ensureId(record);
        records.add(record);
    }

    public void addAll(Collection records) {
        ensureIdAll(records);
        this.records.addAll(records);
    }

    private void ensureIdAll(Collection records) {
        for (DocumentField record : (Collection<DocumentField>) records)
            ensureId(record);
    }

    private void ensureId(DocumentField document) {
        if (document.findSelfField() == null) {
            document.setKeyName("_id");
        }
    }

    public String getName() {
        return name;
    }

    public StyledString getStyledName() {
        return styledName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyledName(StyledString styledName) {
        this.styledName = styledName;
    }

    public int size() {
        return records.size();
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public DocumentField getFirst() {
        if (records.isEmpty())
            return null;
        return (DocumentField) records.get(0);
    }

    /**
     * Searches by identity, unlike remove, which relies on equals through List.remove.
     */
    public int indexOf(DocumentField record) {
        int iMax = records.size();
        for (int i=0; i < iMax; i++) {
            if (records.get(i) == record)
                return i;
        }
        return -1;
    }

    public void setAt(int index, DocumentField record) {
        ensureId(record);
        records.set(index, record);
    }

    /**
     * An index at or past the end returns null; a negative index throws IndexOutOfBoundsException.
     */
    public DocumentField getAt(int index) {
        if (index >= records.size())
            return null;
        return (DocumentField) records.get(index);
    }

    /**
     * Finds the record whose own value equals the given one.
     *
     * @param value value to look for
     *
     * @return document
     */
    @Deprecated
    public DocumentField findByValue(Object value) {
        // A null value never matches; otherwise returns the first record, in list order, whose
        // getSelfValue equals the value.
        if (value == null)
            return null;
        int iMax = records.size();
        for (int i=0; i < iMax; i++) {
            DocumentField rec = (DocumentField) records.get(i);
            Object keyValue = rec.getSelfValue();
            if (value.equals(keyValue))
                return rec;
        }
        return null;
    }

    /**
     * Same scan as findByValue, but compares against each record's key evaluated in the context.
     */
    public DocumentField findByExtracted(Object value, EvaluationContext context) {
        if (value == null)
            return null;
        int iMax = records.size();
        for (int i=0; i < iMax; i++) {
            DocumentField rec = (DocumentField) records.get(i);
            Object keyValue = rec.evaluateSelf(context);
            if (value.equals(keyValue))
                return rec;
        }
        return null;
    }

    public boolean remove(DocumentField record) {
        return records.remove(record);
    }


    protected boolean visible = false;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object[] toArray() {
        return records.toArray();
    }


    /* Statistics */


    /**
     * Determines the dominant type of the field at the given path among the records.
     *
     * @param name Field name
     * @return {@code FieldType}, {@code STRING} if nothing else dominates
     */
    public FieldType dominantType(String name) {

        // STRING is seeded at 0, so it is returned when no record has the field. A type takes the
        // lead only by strictly exceeding the leader's count, so ties keep the earlier leader. For
        // types X, STRING, STRING, X: X leads at 1, STRING overtakes at 2, and X's second hit only
        // ties, so STRING is returned.
        Map<FieldType, Integer> tosOwned = new HashMap();
        tosOwned.put(FieldType.STRING, 0);
        FieldType maxType = FieldType.STRING;

        for (DocumentField rec : (List<DocumentField>) records) {
            // Records that lack the path are skipped and not counted.
            DocumentField2 propField = rec.resolveDottedPath(name);

            if (propField != null) {
                Integer count = tosOwned.get(propField.getType());
                count = count == null ? 1 : count + 1;
                tosOwned.put(propField.getType(), count);

                if (count > tosOwned.get(maxType)) {
                    maxType = propField.getType();
                }
            }
        }

        return maxType;
    }


    public void clear() {
        records.clear();
    }


    public Optional getStorageToken() {
        return Optional.ofNullable(storageToken);
    }

    @Override
    public String toString() {
        return "T3DocsContainer" + //
               "{" + //
               "uniqueStorageToken=" + storageToken + //
               "}";
    }


    /* Constructors */


    public static DocumentSet empty() {
        return ofName("");
    }

    public static DocumentSet ofName(String name) {
        return new DocumentSet(name, null);
    }

    /**
     * Storage token is an MD5 hash of the connection, database and collection name.
     *
     * @param c DB connection properties
     * @param database db name
     * @param collection collection name
     * @return container
     */
    public static DocumentSet create(Connection2 c, String database, String collection) {
        // The NUL separators keep ("ab","c") apart from ("a","bc"). A null connection, database or
        // collection contributes an empty part.
        String uniqueToken = Optional.ofNullable(c).map(input -> input.getId().toString()).orElse("") + "\0" + Strings.nullToEmpty(database) + "\0" + Strings.nullToEmpty(collection);
        String md5 = Hashing.md5().hashString(uniqueToken, StandardCharsets.UTF_8).toString();

        // The collection name becomes the set's name.
        return new DocumentSet(collection, md5, Connection2.toStyledString(c, database, collection));
    }

    private DocumentSet(String name, String storageToken) {
        this.name = name;
        this.storageToken = storageToken;
        records = new ArrayList();
    }

    private DocumentSet(String name, String storageToken, StyledString styledName) {
        this(name, storageToken);
        this.styledName = styledName;
    }
}
