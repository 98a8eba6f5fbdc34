package comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.Document;

import app.evnorio.ComparisonConfig;
import app.evnorio.MatchRuleList;
import t3.comparison.DocumentDiff;
import app.utils.document.ArrayField;
import app.utils.document.BaseDocumentField;
import app.utils.document.DiffKind;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldList;
import app.utils.document.FieldType;
import app.utils.uuid.bson.DocumentEquality;

/**
 * Walks two parsed documents in parallel, marks differing fields on both sides and links each
 * compared pair as counterparts. Without a config, value comparison falls back to DocumentEquality
 * with a null config.
 */
public class DocumentComparator {

    private final ComparisonConfig config;
    private final boolean strictTypes;
    
    public DocumentComparator( ComparisonConfig config ) {
        this( config, false );
    }

    public DocumentComparator( boolean strictTypes ) {
        this(null, strictTypes);
    }
    
    public DocumentComparator( ComparisonConfig config, boolean strictTypes ) {
        this.config = config;
        this.strictTypes = strictTypes;
    }

    public DocumentComparator() {
        this( /* strictTypes */ false);
    }
    
    /**
     * Compare two given Documents.
     * 
     * @return true if a difference was found
     */
    public boolean compare( DocumentField fieldList1, DocumentField fieldList2 ) {
        return compare( fieldList1, fieldList2, new MatchRuleList() );
    }
    
    public boolean compare( DocumentField fieldList1, DocumentField fieldList2, 
            MatchRuleList ignores ) {
        // Both arguments must be BaseDocumentField instances or the cast throws
        // ClassCastException.
        return compareValues( (BaseDocumentField) fieldList1, 
                (BaseDocumentField) fieldList2, ignores );
    }
    
    private boolean isIgnored( BaseDocumentField docField, MatchRuleList ignores ) {
        // A null ignore list matches nothing, so the field is compared.
        if (ignores == null) {
            return false;
        }

        return ignores.matchesPath( docField.describe() );
    }

    /**
     * Dispatch order matters: nested documents and arrays are checked before raw values, then byte
     * arrays and patterns, since those types need content comparison rather than equals. Returns
     * true if this field or anything below it differs.
     */
    private boolean compareValues( BaseDocumentField sourceDocField, 
            BaseDocumentField targetDocField, MatchRuleList ignores ) {
        boolean foundDifference = false;
        if (!isIgnored( sourceDocField, ignores )) {
            if ((sourceDocField instanceof FieldList) && 
                (targetDocField instanceof FieldList)) {
                if (compareDocuments( (FieldList) sourceDocField, 
                        (FieldList) targetDocField, ignores )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else if (sourceDocField instanceof ArrayField
                    && targetDocField instanceof ArrayField) {
                if (compareArrays( (ArrayField) sourceDocField, (ArrayField) targetDocField, ignores )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else if (sourceDocField.getValue() instanceof byte[]
                    && targetDocField.getValue() instanceof byte[]) {
                byte[] bytes1 = (byte[]) sourceDocField.getValue();
                byte[] bytes2 = (byte[]) targetDocField.getValue();
                if (bytesDiffer( bytes1, bytes2 )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else if (sourceDocField.getValue() instanceof Pattern
                    && targetDocField.getValue() instanceof Pattern) {
                Pattern p1 = (Pattern) sourceDocField.getValue();
                Pattern p2 = (Pattern) targetDocField.getValue();
                if (patternsDiffer( p1, p2 )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else {
                // Mismatched names fall through with no mark and no difference reported, yet the
                // fields still become counterparts below.
                if (!Objects.equals( sourceDocField.getName(), targetDocField.getName() )) {
                    // Name differs?! That's really strange
                } else {
                    FieldType tt = targetDocField.getFieldType();
                    FieldType st = sourceDocField.getFieldType();
                    // With strict types, an int field and a long field holding 1 differ by type
                    // alone; otherwise only their values are compared.
                    if (strictTypes && !st.equals( tt )) {
                        sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                        targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                        foundDifference = true;
                    } else if (!Objects.equals( sourceDocField.getValue(), targetDocField.getValue() )) {
                        // Do UUID comparison if possible, and fall back to normal equals if it's not
                        if (!DocumentEquality.areEqualWith( new Document( sourceDocField.getName(), sourceDocField.getValue() ),
                                new Document( targetDocField.getName(), targetDocField.getValue() ), config )) {
                            sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                            targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                            foundDifference = true;
                        }
                    }
                }
            }
        }
    
        // Counterparts are linked even for ignored or equal fields, so each side can find its
        // partner afterwards.
        sourceDocField.setCounterpart(targetDocField);
        targetDocField.setCounterpart(sourceDocField);
        
        return foundDifference;
    }

    /**
     * The first pass compares fields present in both and marks source-only ones; the second pass
     * only marks target-only ones, so shared fields are compared once. The ignore list must not be
     * null here.
     */
    private boolean compareDocuments( FieldList doc1, FieldList doc2, 
            MatchRuleList ignores ) {
        boolean foundDifference = false;
        for (BaseDocumentField docField : (List<BaseDocumentField>) doc1.getChildren()) {
            if (ignores.matchesDocument( (DocumentNode) docField )) {
                continue; // fields should be ignored
            }
            BaseDocumentField compareField = doc2.getField( docField.getName() );
            if (compareField == null) {
                ((DocumentField2) docField).accept( DiffKind.SOURCE_ONLY_SOURCE_SIDE );
                foundDifference = true;
            } else {
                if (this.compareValues( docField, compareField, ignores )) {
                    foundDifference = true;
                }
            }
        }
        for (BaseDocumentField docField : (List<BaseDocumentField>) doc2.getChildren()) {
            if (ignores.matchesDocument( (DocumentNode) docField )) {
                continue; // fields should be ignored
            }
            BaseDocumentField compareField = doc1.getField( docField.getName() );
            if (compareField == null) {
                ((DocumentField2) docField).accept( DiffKind.TARGET_ONLY_TARGET_SIDE );
                foundDifference = true;
            }
        }
        return foundDifference;
    }

    private boolean compareArrays( ArrayField list1, ArrayField list2, 
            MatchRuleList ignores ) {
        // Any length mismatch already counts as a difference, even if the extra elements are
        // ignored. For lengths 5 and 3, source elements 3 and 4 are marked source-only.
        boolean foundDifference = list1.childCount() != list2.childCount();
        for (int i = list2.childCount(); i < list1.childCount(); i++) {            
            BaseDocumentField docField = list1.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) docField )) {
                ((DocumentField2) docField).accept( DiffKind.SOURCE_ONLY_SOURCE_SIDE );                
            }
        }
        for( int i=list1.childCount(); i<list2.childCount(); i++ ) {
            BaseDocumentField docField = list2.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) docField )) {
                ((DocumentField2) docField).accept( DiffKind.TARGET_ONLY_TARGET_SIDE );
            }
        }
        // Elements are paired by index, not by content, so an insertion near the start makes every
        // later pair differ.
        for( int i=0; i<Math.min( list1.childCount(), list2.childCount() ); i++ ) {
            BaseDocumentField elem1 = list1.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) elem1 )) {
                BaseDocumentField elem2 = list2.elementAt( i );
                if (!ignores.matchesDocument( (DocumentNode) elem2 )) {        
                    if (compareValues( elem1, elem2, ignores )) {
                        foundDifference = true;
                    }
                }
            }
        }
        
        return foundDifference;
    }

    /**
     * Arrays.equals compares contents, and two null arrays count as equal.
     */
    private boolean bytesDiffer( byte[] bytes1, byte[] bytes2 ) {
        return !Arrays.equals( bytes1, bytes2 );
    }

    /**
     * Patterns are equal only when both the source text and the flag bits match; "a" with
     * CASE_INSENSITIVE differs from "a" alone.
     */
    private static boolean patternsDiffer( Pattern p1, Pattern p2 ) {
        if (!p1.pattern().equals( p2.pattern() )) {
            return true;
        }
        if (p1.flags() != p2.flags()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the leaf-level differences as Difference entries. compareValues runs as a side
     * effect, so differing fields also get marked and linked.
     */
    public List diff( BaseDocumentField source, BaseDocumentField target ) {
        List diffs = new ArrayList();
        collectDifferences( source, target, diffs );
        return diffs;
    }
    
    private void collectDifferences( BaseDocumentField doc1, BaseDocumentField doc2, 
            List<DocumentDiff> list ) {
        if (doc1 instanceof FieldList && doc2 instanceof FieldList) {
            FieldList fl1 = (FieldList) doc1;
            FieldList fl2 = (FieldList) doc2;
            for (BaseDocumentField child : (List<BaseDocumentField>) fl1.getChildren()) {
                BaseDocumentField other = fl2.getField( child.getName() );
                if (other == null) {
                    list.add( new DocumentDiff( this, Optional.of( child ), Optional.empty() ) );
                } else if (compareValues( child, other, new MatchRuleList() )) {
                    collectDifferences( child, other, list );
                }
            }
            for (BaseDocumentField child : (List<BaseDocumentField>) fl2.getChildren()) {
                BaseDocumentField other = fl1.getField( child.getName() );
                if (other == null) {
                    list.add( new DocumentDiff( this, Optional.empty(), Optional.of( child ) ) );
                }
            }
        } else if (doc1 instanceof ArrayField && doc2 instanceof ArrayField) {
            ArrayField al1 = (ArrayField) doc1;
            ArrayField al2 = (ArrayField) doc2;
            
            for( int i=al2.childCount(); i<al1.childCount(); i++ ) {            
                BaseDocumentField documentField = al1.elementAt( i );
                list.add( new DocumentDiff( this, Optional.of( documentField ), Optional.empty() ) );                
            }
            for( int i=al1.childCount(); i<al2.childCount(); i++ ) {
                BaseDocumentField documentField = al2.elementAt( i );
                list.add( new DocumentDiff( this, Optional.empty(), Optional.of( documentField ) ) );
            }
            for( int i=0; i<Math.min( al1.childCount(), al2.childCount() ); i++ ) {
                BaseDocumentField elem1 = al1.elementAt( i );
                BaseDocumentField elem2 = al2.elementAt( i );
                if (compareValues( elem1, elem2, new MatchRuleList() )) {
                    collectDifferences( elem1, elem2, list );
                }
            }
        // any other combination is reported as a single difference
        } else {
            // Scalars and mixed kinds become one entry holding both sides. Either side may be null
            // here.
            list.add( new DocumentDiff( this, Optional.ofNullable( doc1 ), Optional.ofNullable( doc2 ) ) );
        }
    }
}
