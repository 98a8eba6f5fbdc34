/*
 * A document node built on the inherited field list. It holds a key-field name, a sort index and a
 * modified flag that append sets. The key field is found by name among the direct children. The
 * sorted view keeps that field first when it is the first child. Each document is its own bTp, so
 * fields attached through insert inherit it. copyDocument deep-copies the children into a new
 * document. registerConverters tells XStream about alternative element names for its fields.
 */
package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.EvaluationContext;

public class DocumentField extends FieldList implements DocumentRecord {
    /**
     * Name of the key field, read by findSelfField and by rebuildSortedCache, and set by the
     * constructor and setKeyName.
     */
    private String bIW;
    /**
     * Sort index, starting at 0; it is only read and written through its accessors here.
     */
    private int bTk;
    /**
     * Set by append; replace, removals and direct insert calls leave it unchanged, and nothing
     * here resets it.
     */
    protected volatile boolean bTl = false;
    public boolean bTm = false;

    public DocumentField() {
        this("", "");
    }

    public DocumentField(String name, String keyName) {
        super(name);
        this.bIW = keyName;
        // insert copies this value onto each attached field.
        this.bTp = this;
        this.type = FieldType.DOCUMENT;
        this.bTk = 0;
    }

    public DocumentField2 findSelfField() {
        // Returns the first direct child with the key name, or null; nested fields are not
        // searched.
        return getField(this.bIW);
    }

    public Object getSelfValue() {
        DocumentField2 search = findSelfField();
        return search == null ? null : search.getValue();
    }

    public Object evaluateSelf(EvaluationContext context) {
        DocumentField2 search = findSelfField();
        return search == null ? null : search.extractValue(context);
    }

    public String getKeyName() {
        return this.bIW;
    }

    public List getFieldsOfType(FieldType type, boolean bScanSub) {
        // Direct children whose type matches come first. Then, with bScanSub, whatever each
        // container child's collectFieldsOfType returns is added in child order.
        List list = (List) getChildren().stream().filter(e -> ((DocumentField2) e).getType() == type).collect(Collectors.toList());

        if (bScanSub) {
            List<FieldContainer> containers = (List<FieldContainer>) getChildren().stream().filter(c -> c instanceof FieldContainer).collect(Collectors.toList());
            containers.forEach(container -> {
                list.addAll(container.collectFieldsOfType(type));
            });
        }

        return list;
    }

    @Override
    protected void rebuildSortedCache() {
        ArrayList v = (ArrayList) this.value;
        bTH = new DocumentField2[0];
        bTH = (DocumentField2[]) v.toArray(bTH);
        int size = v.size();

        // Do not sort the key field, it always needs to go first.
        int i = 0;
        // Children [_id, b, a] with key "_id" sort from index 1 to [_id, a, b]; if the key field
        // is not first, everything is sorted by name.
        if (!v.isEmpty()) {
            DocumentField2 value = (DocumentField2) v.get(0);
            if (value.name.equals(bIW)) {
                i = 1;
            }
        }

        Arrays.sort(bTH, i, size, bTI);
    }

    @Override
    public void append(DocumentField2 field) {
        // Marks the document as modified before delegating, so every append counts even if the
        // insert then fails.
        this.bTl = true;
        super.append(field);
    }

    public void setKeyName(String keyName) {
        this.bIW = keyName;
    }

    public int getSortIndex() {
        return bTk;
    }

    public void setSortIndex(int sortIndex) {
        this.bTk = sortIndex;
    }

    /**
     * Is the document marked as modified.
     *
     * @return whether the doc has been modified.
     */
    public boolean isModified() {
        return this.bTl;
    }

    @Override
    public String describe() {
        return "";
    }

    public DocumentField copyDocument() {
        DocumentField dup = new DocumentField();
        dup.bIW = bIW;
        dup.bTp = dup;
        dup.name = name;
        List<DocumentField2> oldChildren = getChildren();

        // Each child is copied and then appended, which re-parents it to dup and sets dup's
        // modified flag. The sort index is not carried over, so the copy starts at 0.
        for (DocumentField2 field : oldChildren) {
            DocumentField2 newField = field.copy();
            dup.append(newField);
        }

        return dup;
    }

    public static void registerConverters(XStream xstream) {
        xstream.aliasType("t3.utils.document.g", DocumentField.class);
        try {
            // Each of the four fields gets three alternative names, so XML using any of them fills
            // the same field. A missing field throws, is logged, and skips every alias after it.
            xstream.aliasField("aWq", DocumentField.class, DocumentField.class.getDeclaredField("bIW").getName());
            xstream.aliasField("bge", DocumentField.class, DocumentField.class.getDeclaredField("bTk").getName());
            xstream.aliasField("bgf", DocumentField.class, DocumentField.class.getDeclaredField("bTl").getName());
            xstream.aliasField("bgg", DocumentField.class, DocumentField.class.getDeclaredField("bTm").getName());

            xstream.aliasField("aXs", DocumentField.class, DocumentField.class.getDeclaredField("bIW").getName());
            xstream.aliasField("bhg", DocumentField.class, DocumentField.class.getDeclaredField("bTk").getName());
            xstream.aliasField("bhh", DocumentField.class, DocumentField.class.getDeclaredField("bTl").getName());
            xstream.aliasField("bhi", DocumentField.class, DocumentField.class.getDeclaredField("bTm").getName());

            xstream.aliasField("aXO", DocumentField.class, DocumentField.class.getDeclaredField("bIW").getName());
            xstream.aliasField("bhI", DocumentField.class, DocumentField.class.getDeclaredField("bTk").getName());
            xstream.aliasField("bhJ", DocumentField.class, DocumentField.class.getDeclaredField("bTl").getName());
            xstream.aliasField("bhK", DocumentField.class, DocumentField.class.getDeclaredField("bTm").getName());

        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }

    @Override
    public DocumentField2 copy() {
        // Delegates so that copying a document yields a DocumentField, not the plain FieldList
        // from the inherited copy.
        return copyDocument();
    }
}
