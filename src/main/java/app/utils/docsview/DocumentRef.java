package app.utils.docsview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import app.utils.docsview.tableview.ColumnSpec;
import app.utils.document.FieldType;

/**
 * An immutable path into the documents of a table view: a list of named steps plus the type the
 * path leads to (which an empty path can carry on its own, for the "element objects" views).
 * {@link #empty()} is the start of every view path; {@link #root()} is the document's "_id", under
 * which the key columns of a table sit.
 */
public final class DocumentRef {

    private static final String ID_FIELD = "_id";
    private static final String INDEX_FIELD = "[Index]";

    private static final DocumentRef EMPTY = new DocumentRef(Collections.emptyList(), null);

    private final List<PathElement> elements;
    private final FieldType type;

    private DocumentRef(List<PathElement> elements, FieldType type) {
        this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
        this.type = type;
    }

    public static DocumentRef empty() {
        return EMPTY;
    }

    /** The path of the document key, "_id". */
    public static DocumentRef root() {
        return leaf(ID_FIELD, null);
    }

    /** The path standing for a row's position, which replaces "_id" where rows have no key. */
    public static DocumentRef indexRoot() {
        return leaf(INDEX_FIELD, null);
    }

    public static DocumentRef leaf(String name, FieldType type) {
        return new DocumentRef(Collections.singletonList(new PathElement(name, type)), type);
    }

    public static DocumentRef append(DocumentRef parent, String name) {
        return append(parent, name, null);
    }

    public static DocumentRef append(DocumentRef parent, String name, FieldType type) {
        List<PathElement> list = new ArrayList<>(parent.elements);
        list.add(new PathElement(name, type));
        return new DocumentRef(list, type);
    }

    public static DocumentRef concat(DocumentRef first, DocumentRef second) {
        List<PathElement> list = new ArrayList<>(first.elements);
        list.addAll(second.elements);
        return new DocumentRef(list, second.isEmpty() ? first.type : second.type);
    }

    /** The steps from the given index on; an index past the end gives the empty path. */
    public static DocumentRef subPath(DocumentRef path, int from) {
        if (from >= path.size()) {
            return empty();
        }
        return new DocumentRef(path.elements.subList(Math.max(0, from), path.size()), path.type);
    }

    /** The first count steps, typed by the last step kept. */
    public static DocumentRef take(DocumentRef path, int count) {
        int end = Math.max(0, Math.min(count, path.size()));
        if (end == path.size()) {
            return path;
        }
        List<PathElement> list = path.elements.subList(0, end);
        return new DocumentRef(list, list.isEmpty() ? null : list.get(end - 1).getFieldType().orElse(null));
    }

    /** A copy that callers may change without touching this path. */
    public List<PathElement> getElements() {
        return new ArrayList<>(elements);
    }

    public PathElement elementAt(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /** True for a path with at least one step, that is one that leads below where it starts. */
    public boolean isNested() {
        return !elements.isEmpty();
    }

    /** The last step's name, or "" for the empty path. */
    public String getName() {
        return elements.isEmpty() ? "" : elements.get(elements.size() - 1).getName();
    }

    /** The type the path leads to, or null when unknown. */
    public FieldType getType() {
        return type;
    }

    /** As getType, with UNKNOWN in place of an unknown type. */
    public FieldType getLeafType() {
        return type == null ? FieldType.UNKNOWN : type;
    }

    public DocumentRef withType(FieldType newType) {
        return new DocumentRef(elements, newType);
    }

    public DocumentRef getParentPath() {
        return elements.isEmpty() ? this : take(this, elements.size() - 1);
    }

    /** True when this path starts with all steps of the other, compared by name. */
    public boolean isUnder(DocumentRef other) {
        if (other.size() > size()) {
            return false;
        }
        for (int i = 0; i < other.size(); i++) {
            if (!Objects.equals(elements.get(i).getName(), other.elements.get(i).getName())) {
                return false;
            }
        }
        return true;
    }

    /** True when both paths name the same steps, whatever types were recorded. */
    public boolean matches(DocumentRef other) {
        return other != null && other.size() == size() && isUnder(other);
    }

    /** The dotted names of the steps ("a.b.0"), joined by the separator or "." when it is null. */
    public String getPathString(String separator) {
        return elements.stream().map(PathElement::getName)
                .collect(Collectors.joining(separator == null ? "." : separator));
    }

    /** The key a column at this path is listed under in a table's chosen columns. */
    public ColumnSpec toKey(String separator) {
        return new ColumnSpec(getPathString(separator), type);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DocumentRef)) {
            return false;
        }
        DocumentRef that = (DocumentRef) other;
        return elements.equals(that.elements) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(elements, type);
    }

    @Override
    public String toString() {
        return getPathString(null);
    }
}
