/*
 * Compares two trees of parsed document fields and marks each differing node on both sides with a
 * DiffKind. compare reports whether any difference exists. compareValues dispatches by node kind
 * to compareDocuments, which matches children by name, or to compareArrays, which matches elements
 * by position, and both recurse back into compareValues. Every visited pair is linked with
 * setCounterpart, so comparing changes the trees in place. diff reuses compareValues to decide
 * where to descend and collects DocumentDiff entries for fields present on one side only and for
 * differing leaves.
 */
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

public class DocumentComparator {

    /**
     * May be null when built through the boolean-only constructors; it is passed unchanged to
     * DocumentEquality in the scalar fallback check.
     */
    private final ComparisonConfig config;
    /**
     * When set, two scalar fields whose FieldTypes differ count as different even if their values
     * are equal.
     */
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
    public boolean compare( DocumentField source, DocumentField target ) {
        // An empty rule list means nothing is ignored, and it also keeps compareDocuments and
        // compareArrays from receiving null.
        return compare( source, target, new MatchRuleList() );
    }
    
    /**
     * The casts require both arguments to be BaseDocumentField instances.
     */
    public boolean compare( DocumentField source, DocumentField target, 
            MatchRuleList ignores ) {
        return compareValues( (BaseDocumentField) source, 
                (BaseDocumentField) target, ignores );
    }
    
    /**
     * The node passed straight to compareValues is matched by its described path, while children
     * inside documents and arrays are matched with matchesDocument.
     */
    private boolean isIgnored( BaseDocumentField docField, MatchRuleList ignores ) {
        if (ignores == null) {
            return false;
        }

        return ignores.matchesPath( docField.describe() );
    }

    /**
     * Checks run in this order: both documents, both arrays, both byte arrays, both regex
     * patterns, then any other pair as scalars, so a document paired with an array falls through
     * to the scalar branch. An ignored source field counts as equal without the target being
     * examined. Counterparts are linked in every case, whether ignored, equal or different.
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
                byte[] sourceBytes = (byte[]) sourceDocField.getValue();
                byte[] targetBytes = (byte[]) targetDocField.getValue();
                if (bytesDiffer( sourceBytes, targetBytes )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else if (sourceDocField.getValue() instanceof Pattern
                    && targetDocField.getValue() instanceof Pattern) {
                Pattern sourcePattern = (Pattern) sourceDocField.getValue();
                Pattern targetPattern = (Pattern) targetDocField.getValue();
                if (patternsDiffer( sourcePattern, targetPattern )) {
                    sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                    targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                    foundDifference = true;
                }
            } else {
                // Fields with different names are not marked and count as equal.
                if (!Objects.equals( sourceDocField.getName(), targetDocField.getName() )) {
                    // Name differs?! That's really strange
                } else {
                    FieldType targetType = targetDocField.getFieldType();
                    FieldType sourceType = sourceDocField.getFieldType();
                    // A pair with equal values but different FieldTypes counts as different only
                    // when strictTypes is set; the type check comes before any value check.
                    if (strictTypes && !sourceType.equals( targetType )) {
                        sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                        targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                        foundDifference = true;
                    } else if (!Objects.equals( sourceDocField.getValue(), targetDocField.getValue() )) {
                        // Do UUID comparison if possible, and fall back to normal equals if it's not
                        if (!DocumentEquality.areEqualWith( new Document( sourceDocField.getName(), sourceDocField.getValue() ),
                                new Document( targetDocField.getName(), targetDocField.getValue() ), config )) {
                            // Reached only when plain equality failed and DocumentEquality also
                            // judged the two single-field documents unequal under the config.
                            sourceDocField.markDiffering( DiffKind.DIFFERING_SOURCE_SIDE );
                            targetDocField.markDiffering( DiffKind.DIFFERING_TARGET_SIDE );
                            foundDifference = true;
                        }
                    }
                }
            }
        }
    
        // Linking happens after the checks so that both sides point at each other even when the
        // pair was ignored or equal.
        sourceDocField.setCounterpart(targetDocField);
        targetDocField.setCounterpart(sourceDocField);
        
        return foundDifference;
    }

    /**
     * Visits every child even after a difference is found, so all differing nodes get marked. The
     * first loop compares fields present on both sides and marks source-only ones. The second loop
     * only marks target-only fields, because shared fields were already compared. ignores must be
     * non-null here.
     */
    private boolean compareDocuments( FieldList sourceDoc, FieldList targetDoc, 
            MatchRuleList ignores ) {
        boolean foundDifference = false;
        for (BaseDocumentField docField : (List<BaseDocumentField>) sourceDoc.getChildren()) {
            if (ignores.matchesDocument( (DocumentNode) docField )) {
                continue; // fields should be ignored
            }
            BaseDocumentField compareField = targetDoc.getField( docField.getName() );
            if (compareField == null) {
                ((DocumentField2) docField).accept( DiffKind.SOURCE_ONLY_SOURCE_SIDE );
                foundDifference = true;
            } else {
                if (this.compareValues( docField, compareField, ignores )) {
                    foundDifference = true;
                }
            }
        }
        for (BaseDocumentField docField : (List<BaseDocumentField>) targetDoc.getChildren()) {
            if (ignores.matchesDocument( (DocumentNode) docField )) {
                continue; // fields should be ignored
            }
            BaseDocumentField compareField = sourceDoc.getField( docField.getName() );
            if (compareField == null) {
                ((DocumentField2) docField).accept( DiffKind.TARGET_ONLY_TARGET_SIDE );
                foundDifference = true;
            }
        }
        return foundDifference;
    }

    /**
     * Elements are paired by index, not by content. For example, with 5 source and 3 target
     * elements, the count mismatch alone is a difference, source indexes 3 and 4 are marked
     * source-only, and indexes 0 to 2 are compared pairwise. Unmatched tail elements still count
     * through the size check even when they are ignored.
     */
    private boolean compareArrays( ArrayField sourceArray, ArrayField targetArray, 
            MatchRuleList ignores ) {
        boolean foundDifference = sourceArray.childCount() != targetArray.childCount();
        for (int i = targetArray.childCount(); i < sourceArray.childCount(); i++) {            
            BaseDocumentField docField = sourceArray.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) docField )) {
                ((DocumentField2) docField).accept( DiffKind.SOURCE_ONLY_SOURCE_SIDE );                
            }
        }
        for( int i=sourceArray.childCount(); i<targetArray.childCount(); i++ ) {
            BaseDocumentField docField = targetArray.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) docField )) {
                ((DocumentField2) docField).accept( DiffKind.TARGET_ONLY_TARGET_SIDE );
            }
        }
        // A pair is compared only when neither element matches an ignore rule.
        for( int i=0; i<Math.min( sourceArray.childCount(), targetArray.childCount() ); i++ ) {
            BaseDocumentField sourceElem = sourceArray.elementAt( i );
            if (!ignores.matchesDocument( (DocumentNode) sourceElem )) {
                BaseDocumentField targetElem = targetArray.elementAt( i );
                if (!ignores.matchesDocument( (DocumentNode) targetElem )) {        
                    if (compareValues( sourceElem, targetElem, ignores )) {
                        foundDifference = true;
                    }
                }
            }
        }
        
        return foundDifference;
    }

    private boolean bytesDiffer( byte[] bytes1, byte[] bytes2 ) {
        return !Arrays.equals( bytes1, bytes2 );
    }

    /**
     * Two patterns with the same source text but different flags, such as CASE_INSENSITIVE on one
     * side only, count as different.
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
     * Runs the marking comparison again with no ignore rules, so it also marks nodes and links
     * counterparts; the returned list holds DocumentDiff entries in visit order.
     */
    public List diff( BaseDocumentField source, BaseDocumentField target ) {
        List diffs = new ArrayList();
        collectDifferences( source, target, diffs );
        return diffs;
    }
    
    /**
     * Descends only into child pairs that compareValues reports as different, so the leaf entries
     * produced by the last branch come from differing pairs. Fields and array tail elements
     * present on one side only become entries with an empty Optional for the missing side.
     */
    private void collectDifferences( BaseDocumentField source, BaseDocumentField target, 
            List<DocumentDiff> diffs ) {
        if (source instanceof FieldList && target instanceof FieldList) {
            FieldList sourceFields = (FieldList) source;
            FieldList targetFields = (FieldList) target;
            for (BaseDocumentField child : (List<BaseDocumentField>) sourceFields.getChildren()) {
                BaseDocumentField other = targetFields.getField( child.getName() );
                if (other == null) {
                    diffs.add( new DocumentDiff( this, Optional.of( child ), Optional.empty() ) );
                } else if (compareValues( child, other, new MatchRuleList() )) {
                    collectDifferences( child, other, diffs );
                }
            }
            for (BaseDocumentField child : (List<BaseDocumentField>) targetFields.getChildren()) {
                BaseDocumentField other = sourceFields.getField( child.getName() );
                if (other == null) {
                    diffs.add( new DocumentDiff( this, Optional.empty(), Optional.of( child ) ) );
                }
            }
        } else if (source instanceof ArrayField && target instanceof ArrayField) {
            ArrayField sourceArray = (ArrayField) source;
            ArrayField targetArray = (ArrayField) target;
            
            // For example, with 4 source and 2 target elements, this adds two source-only entries
            // for indexes 2 and 3, then checks indexes 0 and 1 pairwise.
            for( int i=targetArray.childCount(); i<sourceArray.childCount(); i++ ) {            
                BaseDocumentField element = sourceArray.elementAt( i );
                diffs.add( new DocumentDiff( this, Optional.of( element ), Optional.empty() ) );                
            }
            for( int i=sourceArray.childCount(); i<targetArray.childCount(); i++ ) {
                BaseDocumentField element = targetArray.elementAt( i );
                diffs.add( new DocumentDiff( this, Optional.empty(), Optional.of( element ) ) );
            }
            for( int i=0; i<Math.min( sourceArray.childCount(), targetArray.childCount() ); i++ ) {
                BaseDocumentField sourceElem = sourceArray.elementAt( i );
                BaseDocumentField targetElem = targetArray.elementAt( i );
                if (compareValues( sourceElem, targetElem, new MatchRuleList() )) {
                    collectDifferences( sourceElem, targetElem, diffs );
                }
            }
        // any other combination is reported as a single difference
        } else {
            diffs.add( new DocumentDiff( this, Optional.ofNullable( source ), Optional.ofNullable( target ) ) );
        }
    }
}
