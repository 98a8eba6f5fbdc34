/*
 * Represents one node in a tree of document fields. Each node holds a name, a FieldType, a value,
 * a link to its parent and the DocumentField record it belongs to. Paths are built by walking
 * parents up to the nearest DocumentField, and resolved downward through FieldList children or
 * ArrayField elements, so lookups descend only where containers override findChild and
 * getChildren. Each node keeps its comparison result as a DiffKind together with the counterpart
 * field. Text search runs over the field as serialized by DocumentSerializer. Attachments keyed by
 * class are created lazily and can be looked up along the parent chain, and registerConverters
 * maps legacy XML names onto the current field names for XStream.
 */
package app.utils.document;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.metadata.CompareOptions;
import app.utils.uuid.DocumentSerializer;
import t3.utils.BinaryTypeNames;
import t3.utils.EvaluationContext;

/*
 * Field names are looked up by name in registerConverters and must stay as they are.
 */
public class DocumentField2 implements DocumentNode, BaseDocumentField, DocumentValue, DocumentEntry, FieldDescriptor {

    /**
     * Only the type description, name and value go into this insertion-ordered map. Parent,
     * record, attachments and comparison state are left out, so a round trip through fromMap
     * yields a detached field.
     */
    public Map toMap() {
        Map map = new LinkedHashMap<>();
        map.put("type", type.getDescription());
        map.put("name", name);
        map.put("value", value);
        return map;
    }


    /**
     * Rebuilds a parentless field from the three keys toMap writes. A missing key yields a null
     * name or value, and a non-String "type" entry fails the cast with ClassCastException.
     */
    public static DocumentField2 fromMap(Map map) {
        FieldType fieldType = FieldType.fromString((String) map.get("type"));
        String name = (String) map.get("name");
        Object value = map.get("value");
        return new DocumentField2(name, fieldType, value);
    }

    /**
     * Segment that resolvePath skips, so "a.$.b" resolves like "a.b".
     */
    public static final String bTn = "$";

    /**
     * Stores the reference only and does not add this field to the parent's children. getPath,
     * isDescendantOf and the upward lookups read this link.
     */
    public void setParent(DocumentField2 parent) {
        this.bTq = parent;
    }

    /**
     * Attachments keyed by class, null until ensureAttachments first runs; the readers treat null
     * as having no attachments.
     */
    private Map bTo = null;

    public Optional findAttachment(Class attachmentClass) {
        return Optional.ofNullable(bTo != null ? bTo.get(attachmentClass) : null);
    }

    /**
     * Checks this node first, then each ancestor in turn, and returns the nearest attachment of
     * that class.
     */
    public Optional findAttachmentUpward(Class attachmentClass) {
        DocumentField2 currentNode = this;
        while (currentNode != null) {
            Optional attachment = currentNode.findAttachment(attachmentClass);
            if (attachment.isPresent())
                return attachment;
            currentNode = currentNode.getParent();
        }
        return Optional.empty();
    }

    /**
     * The supplier runs only when no attachment of that class exists yet. If it returns null,
     * ConcurrentHashMap stores nothing and the call returns null.
     */
    public Object attachmentOrCompute(Class attachmentClass, Supplier supplier) {
        ensureAttachments();
        return bTo.computeIfAbsent(attachmentClass, attClass -> supplier.get());
    }

    /**
     * A null object makes ConcurrentHashMap.put throw NullPointerException.
     */
    public void setAttachment(Class attachmentClass, Object object) {
        ensureAttachments();
        bTo.put(attachmentClass, object);
    }

    /**
     * Synchronized so that two threads adding the first attachment do not each install a fresh map
     * and lose the other's entry.
     */
    private synchronized void ensureAttachments() {
        if (bTo == null)
            bTo = new ConcurrentHashMap();
    }

    protected FieldType type;

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    protected Object value;

    public Object getValue() {
        return value;
    }

    /**
     * Leaves interpretation to the context, which receives the whole field rather than its raw
     * value.
     */
    public Object extractValue(EvaluationContext context) {
        return context.getValueOf(this);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parent link, null for a root; set by setParent or by the constructors that take a parent.
     */
    protected DocumentField2 bTq;

    public DocumentField2 getParent() {
        return bTq;
    }

    /**
     * Walks parent links to the topmost ancestor. Returns this when there is no parent, so the
     * result is never null.
     */
    public DocumentField2 getRoot() {
        DocumentField2 root = this;
        DocumentField2 previous = this;
        while (root != null && root.getParent() != null) {
            previous = root;
            root = root.getParent();
        }
        return root;
    }

    /**
     * The record this field belongs to, read by getRecord and the record helpers below; null when
     * unassigned.
     */
    protected DocumentField bTp = null;

    /**
     * The evaluation context children inherit from their container, set when a field is linked
     * into a FieldList or an ArrayField.
     */
    protected EvaluationContext context;

    public boolean isContainer() {
        return false;
    }

    /**
     * Strict check: the walk starts at the parent, so a field is not its own descendant. Ancestors
     * are compared by identity.
     */
    public boolean isDescendantOf(DocumentField2 field) {
        DocumentField2 ancestor = bTq;
        while (ancestor != null) {
            if (ancestor == field)
                return true;
            ancestor = ancestor.bTq;
        }
        return false;
    }

    public int getOrdinal() {
        return 0;
    }

    public DocumentField2 findChild(String name) {
        return null;
    }

    /**
     * Collects the parent's children other than this one, compared by identity. The parent must be
     * set, since bTq is dereferenced directly.
     */
    public Collection getSiblings() {
        Collection siblings = new ArrayList();
        for (DocumentField2 sibling : (List<DocumentField2>) bTq.getChildren()) {
            if (sibling instanceof DocumentField2 && sibling != this)
                siblings.add(sibling);
        }
        return siblings;
    }

    /**
     * bTr backs isMarked and Nz backs isHidden; both start false.
     */
    protected boolean bTr = false, Nz = false;

    public boolean isMarked() {
        return bTr;
    }

    public void setMarked(boolean mark) {
        this.bTr = mark;
    }

    public boolean isHidden() {
        return Nz;
    }

    public void setHidden(boolean hide) {
        this.Nz = hide;
    }

    protected String bkj = "";

    public String getAlias() {
        return bkj;
    }

    public void setAlias(String s) {
        bkj = s;
    }

    public DocumentField getRecord() {
        return bTp;
    }

    /**
     * Null when the field has no record; otherwise delegates to the record's findSelfField.
     */
    public DocumentField2 getRecordKey() {
        if (bTp == null)
            return null;
        return bTp.findSelfField();
    }

    public Object getRecordValue() {
        if (bTp == null)
            return null;
        return bTp.getSelfValue();
    }

    /**
     * Evaluates the record's own value in the given context, or returns null when there is no
     * record.
     */
    public Object extractFromRecord(EvaluationContext context) {
        if (bTp != null)
            return bTp.evaluateSelf(context);
        return null;
    }

    /**
     * Prepends ancestor names until it reaches a DocumentField ancestor, whose name is left out.
     * For c under b under a under a record r, the result is "a.b.c".
     */
    public String getPath() {
        final StringBuilder sb = new StringBuilder(name);
        DocumentField2 walker = this.bTq;
        while (walker != null && !(walker instanceof DocumentField)) {
            sb.insert(0, '.');
            sb.insert(0, walker.name);
            walker = walker.bTq;
        }
        return sb.toString();
    }

    /**
     * Same walk as getPath, returning the names as a list from outermost to this field, e.g. [a,
     * b, c].
     */
    public List getNamePath() {
        final List list = new ArrayList();
        list.add(name);
        DocumentField2 walker = this.bTq;
        while (walker != null && !(walker instanceof DocumentField)) {
            list.add(0, walker.name);
            walker = walker.bTq;
        }
        return list;
    }

    /**
     * Same walk, returning the nodes themselves. This list has the shape findByPath expects, where
     * each entry is matched by name and type.
     */
    public List getNodePath() {
        final List list = new ArrayList();
        list.add(this);
        DocumentField2 walker = this.bTq;
        while (walker != null && !(walker instanceof DocumentField)) {
            list.add(0, walker);
            walker = walker.bTq;
        }
        return list;
    }

    /**
     * The dotted path MongoDB takes to address this field inside its document, for example
     * "a.b.0.c"; the document root itself has the empty path.
     */
    public String describe() {
        return getPath();
    }

    /**
     * The nearest array this field sits under, or null. A field under an array cannot be renamed
     * with $rename; its element is rewritten instead.
     */
    public ArrayField getRenameTarget() {
        DocumentField2 walker = bTq;
        while (walker != null) {
            if (walker instanceof ArrayField)
                return (ArrayField) walker;
            walker = walker.bTq;
        }
        return null;
    }

    /**
     * Marks this field (and, in containers, its children) with the outcome of a comparison.
     */
    public void accept(DiffKind diffKind) {
        // Delegates to assignMatchMode, so overriding that method changes accept and markDiffering
        // alike.
        assignMatchMode(diffKind);
    }

    @Override
    public FieldType getFieldType() {
        return type;
    }

    @Override
    public void markDiffering(DiffKind kind) {
        assignMatchMode(kind);
    }

    /**
     * The field of the other document this one was compared with; kept where getPrev finds it.
     */
    @Override
    public void setCounterpart(BaseDocumentField counterpart) {
        // Casts to DocumentField2, so any other BaseDocumentField implementation throws
        // ClassCastException.
        this.bTw = (DocumentField2) counterpart;
    }

    public boolean isInDocument() {
        return bTq != null && bTq.getType() == FieldType.DOCUMENT;
    }

    /**
     * True only when the record's key name equals this field's dotted path from getPath. For
     * example, a key of "a.b" matches the field b under a.
     */
    public boolean isRecordRoot2() {
        String path = getPath();
        if (getRecord() == null)
            return false;
        return path.equals(getRecord().getKeyName());
    }

    public boolean isInArray() {
        if (bTq == null)
            return false;

        return bTq.getType() == FieldType.ARRAY;
    }

    protected ArrayField bTs = null;

    public ArrayField getOwner() {
        return bTs;
    }

    /**
     * The constructors only assign fields: a given parent is linked, but this field is not added
     * to its children.
     */
    public DocumentField2(String fldName, FieldType t) {
        this.name = fldName;
        this.type = t;
    }

    public DocumentField2(String fldName, FieldType t, Object val) {
        this.name = fldName;
        this.type = t;
        this.value = val;
    }

    public DocumentField2(DocumentField2 parent, String fldName, FieldType t) {
        this.bTq = parent;
        this.name = fldName;
        this.type = t;
    }

    public DocumentField2(DocumentField2 parent, String fldName, FieldType t, Object val) {
        this.bTq = parent;
        this.name = fldName;
        this.type = t;
        this.value = val;
    }

    /**
     * Comparison outcome, IDENTICAL until a comparison marks it otherwise.
     */
    private DiffKind bTt = DiffKind.IDENTICAL;

    public DiffKind getMatchMode() {
        return bTt;
    }

    public void setMatchMode(DiffKind mm) {
        bTt = mm;
    }

    private CompareOptions bTu;

    public CompareOptions getMetadata() {
        return bTu;
    }

    public void setMetadata(CompareOptions metadata) {
        this.bTu = metadata;
    }

    /**
     * Same effect as setMatchMode, but accept and markDiffering go through here, so an override
     * can change how a mark spreads to children.
     */
    public void assignMatchMode(DiffKind mm) {
        this.bTt = mm;
    }

    /**
     * Counterpart field from the other side of a comparison, set by setCounterpart or setPrev.
     */
    private DocumentField2 bTw;

    public DocumentField2 getPrev() {
        return bTw;
    }

    public void setPrev(DocumentField2 prev) {
        this.bTw = prev;
    }

    private boolean bTv;

    public boolean isLinked() {
        return bTv;
    }

    public void setLinked(boolean linked) {
        this.bTv = linked;
    }

    public DocumentField2 findByPath(List path, int iStart) {
        return findByPathRange(path, iStart, path.size());
    }

    /**
     * Descends from this node one step per entry in the range from iStart to min(size, iEnd). Each
     * step looks the name up in a FieldList or ArrayField and then requires the same FieldType.
     * Any miss, type mismatch or non-container step returns null, while a null path or an empty
     * range returns this. For path [a, b] where the path's b is ARRAY-typed, a DOCUMENT-typed
     * child b yields null.
     */
    public DocumentField2 findByPathRange(List path, int iStart, int iEnd) {
        if (path == null)
            return this;
        DocumentField2 ptr = this;
        int iMax = Math.min(path.size(), iEnd);

        for (int i = iStart; i < iMax; i++) {
            DocumentField2 f;
            // Entries must be DocumentField2 nodes, as getNodePath returns, or the cast throws.
            f = (DocumentField2) path.get(i);
            if (ptr instanceof FieldList) {
                ptr = ptr.findChild(f.name);
            } else if (ptr instanceof ArrayField) {
                ptr = ((ArrayField) ptr).findElement(f.name);
            } else
                ptr = null;
            if (ptr == null || ptr.getType() != f.type)
                return null;
        }

        return ptr;
    }

    /**
     * Like findByPathRange, but with plain names and no type check, and "$" segments are skipped.
     * For example, ["a", "$", "0"] finds child a, then asks that container for "0" through
     * findChild or findElement, depending on its kind.
     */
    public DocumentField2 resolvePath(List path) {
        if (path.isEmpty())
            return this;

        DocumentField2 ptr = this;
        for (int i = 0; i < path.size(); i++) {
            String name = (String) path.get(i);
            if (name.equals(bTn))
                continue;
            if (ptr instanceof FieldList) {
                ptr = ptr.findChild(name);
            } else if (ptr instanceof ArrayField) {
                ptr = ((ArrayField) ptr).findElement(name);
            } else
                ptr = null;
            if (ptr == null)
                return null;
        }

        return ptr;
    }

    /**
     * Splits on literal dots, so a field name that itself contains a dot cannot be reached this
     * way.
     */
    public DocumentField2 resolveDottedPath(String path) {
        if (path == null)
            return null;
        String[] dims = path.split("\\.");
        return resolvePath(Arrays.asList(dims));
    }

    /**
     * Returns null both for a missing field and for a field whose value is null; the result cannot
     * tell these apart.
     */
    public Object getResolvedValue(String path) {
        if (path == null)
            return null;
        String[] dims = path.split("\\.");
        DocumentField2 f = resolvePath(Arrays.asList(dims));
        if (f == null)
            return null;
        return f.getValue();
    }

    /**
     * Applies only to marks in DiffKind.ONE_SIDE_ONLY and returns null otherwise. It climbs while
     * the parent carries the same mark as this field and returns the highest such ancestor.
     */
    public DocumentField2 getTopmostSameMode() {
        if (this.bTt == null || !DiffKind.ONE_SIDE_ONLY.contains(this.bTt))
            return null;
        DocumentField2 highest = this;
        while (highest.bTq != null && bTt.equals(highest.bTq.bTt)) {
            highest = highest.bTq;
        }
        return highest;
    }

    /**
     * Pattern and arrays do not compare by content through equals, so patterns are matched by
     * source and flags and byte arrays element by element. A Pattern or byte[] on one side only is
     * unequal, and two null values are equal.
     */
    public boolean valueEquals(DocumentField2 docAttr) {
        if (docAttr == null)
            return false;
        if (value instanceof Pattern) {
            if (docAttr.value instanceof Pattern) {
                Pattern a1 = (Pattern) value;
                Pattern a2 = (Pattern) docAttr.value;
                return a1.flags() == a2.flags() && a1.pattern().equals(a2.pattern());
            } else {
                return false;
            }
        }
        if (value instanceof byte[]) {
            if (docAttr.value instanceof byte[]) {
                return Arrays.equals((byte[]) value, (byte[]) docAttr.value);
            } else {
                return false;
            }
        }

        return Objects.equals(value, docAttr.value);
    }

    /**
     * Only null, an empty String, an empty Object[] or an empty Collection count as empty. A
     * primitive array such as byte[] is not an Object[], so it never counts as empty, and neither
     * does a number.
     */
    public boolean isEmpty() {
        if (value == null)
            return true;
        if (value instanceof String)
            return ((String) value).isEmpty();
        if (value instanceof Object[])
            return ((Object[]) value).length == 0;
        if (value instanceof Collection)
            return ((Collection) value).isEmpty();
        return false;
    }

    public final boolean isNotEmpty() {
        return !isEmpty();
    }

    @Override
    public String toString() {
        if (value == null)
            return "null";
        return value.toString();
    }


    /**
     * Returns a fresh empty list on each call. Containers override it, and getLeaves and
     * hasChildren depend on that override.
     */
    public List getChildren() {
        return Lists.newArrayList();
    }

    /** Whether the field holds children; a plain value holds none, containers answer for themselves. */
    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /**
     * ColumnInfo's pre-order traversal starting at this node, copied into a new list.
     */
    public List getPreOrderNodes() {
        ColumnInfo actualColHandler = new ColumnInfo(this);
        return Lists.newArrayList(actualColHandler.preOrderTraversal(this));
    }

    /**
     * Returns the list of all the leaf-level elements, such as Strings, Integers...
     *
     * @return a list of leaf elements
     */
    public List getLeaves() {
        // Recurses into the children of DOCUMENT, ARRAY and OBJECT fields. Such a field with no
        // children adds nothing, and a container itself is never included.
        List leaves = new ArrayList();
        if (isLeafType()) {
            leaves.add(this);
        } else {
            for (DocumentField2 node : (List<DocumentField2>) getChildren()) {
                leaves.addAll(node.getLeaves());
            }
        }
        return leaves;
    }

    public boolean isRecordRoot() {
        return getRecord() == this;
    }

    /**
     * Returns <code>true</code> if it is a normal type - String, Integer... <p>
     * Returns <code>false</code> if it is a more complex type - Document, Array, Object.
     *
     * @return if it is a normal type
     */
    public boolean isLeafType() {
        return !getType().equals(FieldType.DOCUMENT) && !getType().equals(FieldType.ARRAY) && !getType().equals(
                FieldType.OBJECT);
    }

    /**
     * Serializes the whole field, not just its value, and lowercases the text with the default
     * locale when the search ignores case.
     */
    private String stringifyValue(boolean caseSensitive) {
        String searchCandidate = new DocumentSerializer().serialize(this);

        if (!caseSensitive) {
            searchCandidate = searchCandidate.toLowerCase();
        }

        return searchCandidate;
    }

    /**
     * Lowercases the keyword with Locale.ROOT when case is ignored, then hands the keyword and the
     * serialized text to stageNode. The result type is whatever stageNode returns.
     */
    public Object matchString(String keyword, boolean caseSensitive, StageNode stageNode) {
        String needle = keyword;

        if (!caseSensitive) {
            needle = needle.toLowerCase(Locale.ROOT);
        }

        return stageNode.apply(needle, stringifyValue(caseSensitive));
    }

    /**
     * Does the text contain a given string as a substring?
     *
     * @param keyword       String to reject or accept
     * @param caseSensitive Ignore case or not?
     * @return boolean
     */
    public boolean containsText(String keyword, boolean caseSensitive) {
        try {
            // Any failure, including serialization or the boolean cast, is reported as no match.
            return (boolean) matchString(keyword, caseSensitive, (pattern, text) -> (text.contains(pattern)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Offsets at which the keyword occurs in the text.
     *
     * @param keyword       keyword to search for
     * @param caseSensitive is it case-sensitive search
     * @return list of offsets
     */
    public List findMatches(String keyword, boolean caseSensitive) {
        ArrayList matches = new ArrayList();

        // A null, empty or whitespace-only keyword matches nothing.
        if (StringUtils.isBlank(keyword)) {
            return matches;
        }

        try {
            // The result of BinaryTypeNames.indexesOf is cast to List; any exception yields the
            // empty list.
            return (List) matchString(keyword, caseSensitive, (pattern, text) -> (BinaryTypeNames.indexesOf(text, pattern)));
        } catch (Exception e) {
            return matches;
        }
    }

    /**
     * Start and end offsets of every regular expression match in the text.
     *
     * @param keyword     the regular expression
     * @param matchCase   match case or not
     * @return list of start and end pairs
     */
    public List findMatchRanges(String keyword, boolean matchCase) {
        List matchRanges = new ArrayList();

        if (StringUtils.isBlank(keyword)) {
            return matchRanges;
        }

        Pattern pattern;
        // Compilation sits outside the try, so an invalid expression reaches the caller as
        // PatternSyntaxException.
        if (matchCase)
            pattern = Pattern.compile(keyword, Pattern.UNICODE_CHARACTER_CLASS);
        else
            pattern = Pattern.compile(keyword, (Pattern.UNICODE_CHARACTER_CLASS | Pattern.CASE_INSENSITIVE));

        DocumentSerializer ds = new DocumentSerializer();
        try {
            // Each pair is start inclusive and end exclusive: "ab" in "xabab" yields (1,3) and
            // (3,5). Case is handled by the flag, not by lowering the text.
            Matcher matcher = pattern.matcher(ds.serialize(this));

            while (matcher.find()) {
                matchRanges.add(new Pair<>(matcher.start(), matcher.end()));
            }

            return matchRanges;
        } catch (Exception e) {
            return matchRanges;
        }
    }


    @SuppressWarnings("Duplicates")
    public DocumentField2 copy() {
        // Shallow copy of the name, type and value reference only. The clone has no parent,
        // record, attachments, marks, alias or comparison state.
        DocumentField2 clone = new DocumentField2(this.name, this.type);
        clone.value = this.value;
        return clone;
    }


    /**
     * Registers XStream aliases so that XML written with older field names still loads.
     *
     * @param stream the XStream instance to configure
     */
    public static void registerConverters(XStream stream) {
        // Maps a legacy class name onto this class when reading XML.
        stream.aliasType("t3.utils.document.h", DocumentField2.class);
        try {
            // Each alias maps an XML element name onto a field found by reflection, so renaming a
            // field throws NoSuchFieldException here. All twelve fields get three names each.
            // Because one try covers every line, the first failure skips all aliases after it.
            stream.aliasField("bgh", DocumentField2.class, DocumentField2.class.getDeclaredField("bTn").getName());
            stream.aliasField("bgi", DocumentField2.class, DocumentField2.class.getDeclaredField("bTo").getName());
            stream.aliasField("bgj", DocumentField2.class, DocumentField2.class.getDeclaredField("bTp").getName());
            stream.aliasField("bgk", DocumentField2.class, DocumentField2.class.getDeclaredField("bTq").getName());
            stream.aliasField("bgl", DocumentField2.class, DocumentField2.class.getDeclaredField("bTr").getName());
            stream.aliasField("wB", DocumentField2.class, DocumentField2.class.getDeclaredField("Nz").getName());
            stream.aliasField("bgm", DocumentField2.class, DocumentField2.class.getDeclaredField("bkj").getName());
            stream.aliasField("bgn", DocumentField2.class, DocumentField2.class.getDeclaredField("bTs").getName());
            stream.aliasField("bgo", DocumentField2.class, DocumentField2.class.getDeclaredField("bTt").getName());
            stream.aliasField("bgp", DocumentField2.class, DocumentField2.class.getDeclaredField("bTu").getName());
            stream.aliasField("bgq", DocumentField2.class, DocumentField2.class.getDeclaredField("bTv").getName());
            stream.aliasField("bgr", DocumentField2.class, DocumentField2.class.getDeclaredField("bTw").getName());
            stream.aliasField("bhj", DocumentField2.class, DocumentField2.class.getDeclaredField("bTn").getName());
            stream.aliasField("bhk", DocumentField2.class, DocumentField2.class.getDeclaredField("bTo").getName());
            stream.aliasField("bhl", DocumentField2.class, DocumentField2.class.getDeclaredField("bTp").getName());
            stream.aliasField("bhm", DocumentField2.class, DocumentField2.class.getDeclaredField("bTq").getName());
            stream.aliasField("bhn", DocumentField2.class, DocumentField2.class.getDeclaredField("bTr").getName());
            stream.aliasField("wQ", DocumentField2.class, DocumentField2.class.getDeclaredField("Nz").getName());
            stream.aliasField("bho", DocumentField2.class, DocumentField2.class.getDeclaredField("bkj").getName());
            stream.aliasField("bhp", DocumentField2.class, DocumentField2.class.getDeclaredField("bTs").getName());
            stream.aliasField("bhq", DocumentField2.class, DocumentField2.class.getDeclaredField("bTt").getName());
            stream.aliasField("bhr", DocumentField2.class, DocumentField2.class.getDeclaredField("bTu").getName());
            stream.aliasField("bhs", DocumentField2.class, DocumentField2.class.getDeclaredField("bTv").getName());
            stream.aliasField("bht", DocumentField2.class, DocumentField2.class.getDeclaredField("bTw").getName());
            stream.aliasField("bhL", DocumentField2.class, DocumentField2.class.getDeclaredField("bTn").getName());
            stream.aliasField("bhM", DocumentField2.class, DocumentField2.class.getDeclaredField("bTo").getName());
            stream.aliasField("bhN", DocumentField2.class, DocumentField2.class.getDeclaredField("bTp").getName());
            stream.aliasField("bhO", DocumentField2.class, DocumentField2.class.getDeclaredField("bTq").getName());
            stream.aliasField("bhP", DocumentField2.class, DocumentField2.class.getDeclaredField("bTr").getName());
            stream.aliasField("wR", DocumentField2.class, DocumentField2.class.getDeclaredField("Nz").getName());
            stream.aliasField("bhQ", DocumentField2.class, DocumentField2.class.getDeclaredField("bkj").getName());
            stream.aliasField("bhR", DocumentField2.class, DocumentField2.class.getDeclaredField("bTs").getName());
            stream.aliasField("bhS", DocumentField2.class, DocumentField2.class.getDeclaredField("bTt").getName());
            stream.aliasField("bhT", DocumentField2.class, DocumentField2.class.getDeclaredField("bTu").getName());
            stream.aliasField("bhU", DocumentField2.class, DocumentField2.class.getDeclaredField("bTv").getName());
            stream.aliasField("bhV", DocumentField2.class, DocumentField2.class.getDeclaredField("bTw").getName());
        } catch (NoSuchFieldException e) {
            // Logs and returns; aliases registered before the missing field stay in place.
            Logger.error(e, "Field not found");
        }
    }
}
