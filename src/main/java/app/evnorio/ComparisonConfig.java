/*
 * Holds the settings of one comparison between a source and a target collection: how documents are
 * paired (by _id or by match rules), which fields are compared or ignored, the batch size and the
 * number-handling flags. Settings move in and out through plain maps. toMap writes a version-2 map
 * in which numbers and most flags are strings; fromMap reads back exactly that shape and requires
 * its keys; fromVersionedMap reads older or partial maps and fills in defaults. copy round-trips
 * through toMap and fromMap. The three rule lists keep the same list objects for the life of an
 * instance, and the setters refill them in place.
 */
package app.evnorio;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.parsing.PathEscaper;
import t3.utils.properties.ConnectionPanel;

/**
 * Instances change through setters, and equals and hashCode read those changeable fields, so an
 * instance used as a hash key must not be modified afterward.
 */
public class ComparisonConfig {
    // field names are resolved reflectively in registerConverters
    private static final int kR = 2; // config format version
    /**
     * Shared by every instance. getEffectiveMatchFields hands out this same object when matching
     * on _id, and fromVersionedMap builds from it when no match fields are stored, so changing its
     * contents affects both paths.
     */
    public static final MatchRuleList kS = new MatchRuleList(); // default match fields
    /**
     * Fallback when a stored batchSize is absent (fromVersionedMap only) or is not a parseable
     * integer; for example "abc" gives 1000.
     */
    public static final int kT = 1000; // default batch size
    /**
     * Fallback for a missing or unparseable stored tolerance in the map readers; the
     * seven-argument constructor does not apply it, which leaves the tolerance at 0.0.
     */
    public static final double kU = 1.0E-6; // default float comparison tolerance
    private final CollectionConfig kV; // source collection config
    private final CollectionConfig kW; // target collection config
    private boolean kX; // match on _id
    /**
     * Final and never null after construction; setMatchFields refills this object rather than
     * replacing it, so a reference obtained from getMatchFields stays current.
     */
    private final MatchRuleList kY; // match fields
    private FieldFilterMode kZ; // compare mode
    private final MatchRuleList la; // comparison fields
    private final MatchRuleList lb; // ignored fields
    /**
     * Written to maps as a decimal string, so 1000 becomes "1000".
     */
    private int lc; // batch size
    private boolean ld; // numbers equal
    private boolean le; // compare floats with tolerance
    private double lf; // float comparison tolerance
    /**
     * Unlike most other flags, stored in maps as a Boolean rather than a string; it defaults to
     * true in the shorter constructors and when fromVersionedMap finds no value.
     */
    private boolean lg; // treat null as missing

    static {
        // The default rule pairs documents on _id with MatchType.N_A; the static block runs once,
        // before any instance exists.
        kS.add( new MatchRule("_id", MatchType.N_A));
    }

    /**
     * Null rule lists become new empty lists, so later code can iterate and clear them without
     * null checks. Fields not taken here end up as batch size kT, numbersEqual false,
     * compareFloatsWithTolerance false, tolerance 0.0 and treatNullAsMissing true.
     */
    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig,
            boolean matchOnId, MatchRuleList matchFields, FieldFilterMode compareMode, 
            MatchRuleList comparisonFields, MatchRuleList ignoredFields) {
        this.kV = sourceConfig;
        this.kW = targetConfig;
        this.kX = matchOnId;
        this.kY = matchFields == null ? 
                new MatchRuleList() : matchFields;
        this.kZ = compareMode;
        this.la = comparisonFields == null ? 
                new MatchRuleList() : comparisonFields;
        this.lb = ignoredFields == null ? 
                new MatchRuleList() : ignoredFields;
        this.lc = kT;
        this.ld = false;

        this.lg = true;
    }

    /**
     * Chains to the seven-argument constructor for the null handling, then overwrites the batch
     * size and number settings with the given values; treatNullAsMissing stays true.
     */
    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig,
            boolean matchOnId, MatchRuleList matchFields, FieldFilterMode compareMode, 
            MatchRuleList comparisonFields, MatchRuleList ignoredFields, int batchSize,
            boolean numbersEqual, boolean compareFloatsWithTolerance, 
            double floatComparisonTolerance) {
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode, 
                comparisonFields, ignoredFields);
        this.lc = batchSize;
        this.ld = numbersEqual;
        this.le = compareFloatsWithTolerance;
        this.lf = floatComparisonTolerance;
    }

    /**
     * Adds treatNullAsMissing on top of the eleven-argument constructor; both map readers build
     * their result through this constructor.
     */
    public ComparisonConfig(CollectionConfig sourceConfig, CollectionConfig targetConfig,
            boolean matchOnId, MatchRuleList matchFields, FieldFilterMode compareMode, 
            MatchRuleList comparisonFields, MatchRuleList ignoredFields, int batchSize,
            boolean numbersEqual, boolean compareFloatsWithTolerance, 
            double floatComparisonTolerance, boolean treatNullAsMissing) {
        this( sourceConfig, targetConfig, matchOnId, matchFields, compareMode, 
                comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance, 
                floatComparisonTolerance );
        this.lg = treatNullAsMissing;
    }
    
   /**
    * Works only while fromMap accepts every key that toMap writes; the two collection configs are
    * rebuilt by CollectionConfig.fromMap.
    */
   public ComparisonConfig copy() {
        return ComparisonConfig.fromMap( this.toMap() );
    }

    /**
     * Reads a versioned map while leaving missing optional keys at their defaults. Versions 1 and 2
     * read the field lists and number settings; any other version keeps defaults for all of them.
     * Collection configs are rebuilt with the given ids.
     */
    public static ComparisonConfig fromVersionedMap( Map doc,
            UUID sourceId, UUID targetId ) throws IllegalStateException {
        // Only these three keys are required; every other key may be absent and falls back to a
        // default below.
        Set missing = ConnectionPanel.missingFields( Sets.newHashSet( new String[]{"VERSION", "sourceCollectionConfig", "targetCollectionConfig"} ), doc );
        if (!missing.isEmpty()) {
            throw new IllegalStateException( "Comparison config has missing fields: " + missing );
        }
        // VERSION must be stored as an Integer. The cast from Object unboxes it, and another boxed
        // type such as Long would throw ClassCastException.
        int version = (int) doc.get( "VERSION");
        MatchRuleList matchFields = null, comparisonFields = null, ignoredFields = null;
        String batchSize = null, numbersEqual = null, compareFloatsWithTolerance = null, 
               floatComparisonTolerance = null;
        boolean treatNullAsMissing = true; // default when the map does not contain this property
        // compareMode, matchOnId and treatNullAsMissing are read outside this block, so they are
        // taken from the map whatever the version is.
        if (version == 1 || version == kR) {
            matchFields = MatchRuleList.fromMapList( (List) doc.get( "matchFields" ) );
            comparisonFields = MatchRuleList.fromMapList( (List) doc.get( "comparisonFields" ) );
            ignoredFields = MatchRuleList.fromMapList( (List) doc.get( "ignoredFields" ) );
            batchSize = (String) doc.get( "batchSize" );
            numbersEqual = (String) doc.get( "numbersEqual" );
            compareFloatsWithTolerance = (String) doc.get( "compareFloatsWithTolerance" );
            floatComparisonTolerance = (String) doc.get( "floatComparisonTolerance" );
        }
        // Falls back to a new list built from kS, so the stored match fields are not the static
        // default object itself.
        if (matchFields == null) {
            matchFields = new MatchRuleList( kS );
        }
        if (comparisonFields == null) {
            comparisonFields = new MatchRuleList();
        }
        if (ignoredFields == null) {
            ignoredFields = new MatchRuleList();
        }
        int batSize;
        // For example, "250" yields 250, while null or "250x" yields kT, which is 1000.
        if (batchSize == null) {
            batSize = kT;
        } else {
            try {
                batSize = Integer.parseInt( batchSize );
            } catch( NumberFormatException e ) {
                batSize = kT;
            }
        }
        boolean parsedNumbersEqual;
        // Only the exact string "true" turns the flag on; "True" or "1" leave it false.
        if (numbersEqual == null) {
            parsedNumbersEqual = false;
        } else {
            parsedNumbersEqual = numbersEqual.equals( "true" );
        }
        boolean parsedCompareFloatsWithTolerance;
        if (compareFloatsWithTolerance == null) {
            parsedCompareFloatsWithTolerance = false;
        } else {
            parsedCompareFloatsWithTolerance = compareFloatsWithTolerance.equals( "true" );
        }
        
        double floatTol;
        // For example, "0.001" parses to 0.001, while null or "abc" falls back to kU.
        if (floatComparisonTolerance == null) {
            floatTol = kU;
        } else {
            try {
                floatTol = Double.parseDouble( floatComparisonTolerance );
            } catch( NumberFormatException e ) {
                floatTol = kU;
            }
        }

        // Read after the version block so that maps of any version can carry it; a non-null value
        // must be a Boolean because of the cast.
        if (doc.get( "treatNullAsMissing" ) != null) {
            treatNullAsMissing = (boolean) doc.get( "treatNullAsMissing" );
        }
        
        // A missing matchOnId key means matching on _id. compareMode goes through
        // FieldFilterMode.fromString even when the key is absent, in which case fromString
        // receives null.
        return new ComparisonConfig( 
            CollectionConfig.fromVersionedMap( (Map) doc.get( "sourceCollectionConfig" ), sourceId ),
            CollectionConfig.fromVersionedMap( (Map) doc.get( "targetCollectionConfig" ), targetId ),
            doc.containsKey( "matchOnId") ? (boolean) doc.get( "matchOnId") : true, 
            matchFields, FieldFilterMode.fromString( (String) doc.get( "compareMode" ) ), comparisonFields, ignoredFields,
            batSize, parsedNumbersEqual, parsedCompareFloatsWithTolerance, floatTol, treatNullAsMissing );
    }

    /**
     * Strict reader for maps in the shape toMap writes: each listed key must be present, otherwise
     * an IllegalStateException names the missing ones.
     */
    public static ComparisonConfig fromMap( Map doc ) throws IllegalStateException {
        Set missing = ConnectionPanel.missingFields( Sets.newHashSet( 
                new String[]{"VERSION", "sourceCollectionConfig", "targetCollectionConfig", 
                             "matchOnId", "matchFields", "compareMode", 
                             "comparisonFields", "ignoredFields", "batchSize", 
                             "numbersEqual", "compareFloatsWithTolerance", 
                             "treatNullAsMissing"} ), doc );
        if (!missing.isEmpty()) {
            throw new IllegalStateException( "Comparison config has missing fields: " + missing );
        }
        MatchRuleList matchedFields = MatchRuleList.fromMapList( (List) doc.get( "matchFields" ) );
        MatchRuleList comparisonFields = MatchRuleList.fromMapList( (List) doc.get( "comparisonFields" ) );
        MatchRuleList ignoredFields = MatchRuleList.fromMapList( (List) doc.get( "ignoredFields" ) );
        String batchSize = (String) doc.get( "batchSize" );
        // numbersEqual and compareFloatsWithTolerance are expected as strings, matching toMap;
        // comparing a Boolean value against "true" with equals gives false.
        boolean numbersEqual = doc.get( "numbersEqual" ).equals( "true" );
        boolean compareFloatsWithTolerance = doc.get( "compareFloatsWithTolerance" ).equals( "true" );
        String floatComparisonTolerance = (String) doc.get( "floatComparisonTolerance" );
        // matchOnId and treatNullAsMissing are unboxed from Booleans here, the type toMap stores
        // them as.
        boolean treatNullAsMissing = (boolean) doc.get( "treatNullAsMissing" );
        int batSize;
        // An unparseable batch size falls back to kT instead of failing the whole read; the
        // tolerance below does the same with kU.
        try {
            batSize = Integer.parseInt( batchSize );
        } catch( NumberFormatException e ) {
            batSize = kT;
        }
        double floatTol;
        try {
            floatTol = Double.parseDouble( floatComparisonTolerance );
        } catch( NumberFormatException e ) {
            floatTol = kU;
        }     
        return new ComparisonConfig(
            CollectionConfig.fromMap( (Map) doc.get( "sourceCollectionConfig" ) ),
            CollectionConfig.fromMap( (Map) doc.get( "targetCollectionConfig" ) ),
            (boolean) doc.get( "matchOnId"),
            matchedFields, 
            FieldFilterMode.fromString( (String) doc.get( "compareMode" ) ), 
            comparisonFields, 
            ignoredFields,
            batSize, numbersEqual, compareFloatsWithTolerance, 
                floatTol, treatNullAsMissing);
    }

    /**
     * VERSION 2 equals kR, so fromVersionedMap reads these maps fully. Numbers and two of the
     * flags are written as strings, while matchOnId and treatNullAsMissing stay Booleans, which
     * are the types both readers cast to. LinkedHashMap keeps the keys in insertion order.
     */
    public Map toMap() {
        Map doc = new LinkedHashMap();
        doc.put( "VERSION", 2 );
        doc.put( "sourceCollectionConfig", kV.toMap() );
        doc.put( "targetCollectionConfig", kW.toMap() );
        doc.put( "matchOnId", kX);
        doc.put( "matchFields", kY.toMapList() );
        doc.put( "compareMode", kZ.toString() );
        doc.put( "comparisonFields", la.toMapList() );
        doc.put( "ignoredFields", lb.toMapList() );
        doc.put( "batchSize", "" + lc);
        doc.put( "numbersEqual", ld ? "true" : "false");

        doc.put( "compareFloatsWithTolerance", le ? "true" : "false");
        // For example, 1.0E-6 becomes "1.0E-6", which Double.parseDouble reads back as the same
        // value.
        doc.put( "floatComparisonTolerance", "" + lf);
        doc.put( "treatNullAsMissing", lg );
        return doc;
    }

    public CollectionConfig getSourceConfig() {
        return kV;
    }

    public CollectionConfig getTargetConfig() {
        return kW;
    }

    public boolean isMatchOnId() {
        return kX;
    }

    public void setMatchOnId( boolean matchById ) {
        this.kX = matchById;
    }

    /**
     * When matching on _id, the shared static kS is returned and the stored match rules are kept
     * but unused; callers must not modify the result in that case.
     */
    public MatchRuleList getEffectiveMatchFields() {
        if (kX) {
            return kS;
        } else {
            return kY;
        }
    }                

    public MatchRuleList getMatchFields() {
        return kY;
    }
    
    /**
     * Joins the escaped names of the effective match fields with ", ", so with matchOnId set it
     * lists only the _id rule; an empty list gives an empty string.
     */
    public String describeMatchFields() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (MatchRule mf : (Iterable<MatchRule>) getEffectiveMatchFields()) {
            if (!first) {
                sb.append( ", ");
            }
            sb.append( PathEscaper.ESCAPER.escape( mf.fieldName ) );
            first = false;
        }
        return sb.toString();
    }
    
    /**
     * Refills the existing list in place. The argument must be a different object from the one
     * getMatchFields returns, or the clear would empty it before the copy loop runs.
     */
    public void setMatchFields( MatchRuleList matchedFields ) {
        kY.clear();
        for (MatchRule r : (Iterable<MatchRule>) matchedFields) {
            kY.add( r );
        }
    }

    public FieldFilterMode getCompareMode() {
        return kZ;
    }

    public void setCompareMode( FieldFilterMode compareMode ) {
        this.kZ = compareMode;
    }

    public MatchRuleList getComparisonFields() {
        return la;
    }
    
    /**
     * Output depends on the mode. ALL_FIELDS returns a fixed label, SPECIFIC_FIELDS lists the
     * comparison fields, and any other mode lists the ignored fields after "All fields, except: ".
     * For example, SPECIFIC_FIELDS with rules a (ANY_OCCURRENCE) and b gives "a (any), b" when
     * escaping leaves both names unchanged.
     */
    public String describeComparisonFields() {
        if (getCompareMode() == FieldFilterMode.ALL_FIELDS) {
            return "All Fields";
        }
        StringBuilder sb = new StringBuilder();
        MatchRuleList f;
        if (kZ == FieldFilterMode.SPECIFIC_FIELDS) {
            f = la;
        } else {
            f = lb;
            sb.append( "All fields, except: ");
        }
        boolean first = true;
        for (MatchRule mf : (Iterable<MatchRule>) f) {
            if (!first) {
                sb.append(", ");
            }
            sb.append( PathEscaper.ESCAPER.escape( mf.fieldName ) );
            if (mf.lx == MatchType.ANY_OCCURRENCE) {
                sb.append( " (any)");
            }
            first = false;
        }
        return sb.toString();        
    }
    
    /**
     * Same in-place refill as setMatchFields, with the same requirement that the argument is a
     * different list object.
     */
    public void setComparisonFields( MatchRuleList comparedFields ) {
        la.clear();
        for (MatchRule r : (Iterable<MatchRule>) comparedFields) {
            la.add( r );
        }
    }

    public MatchRuleList getIgnoredFields() {
        return lb;
    }

    public void setIgnoredFields( MatchRuleList ignoredFields ) {
        this.lb.clear();
        for (MatchRule r : (Iterable<MatchRule>) ignoredFields) {
            this.lb.add( r );
        }
    }

    public int getBatchSize() {
        return lc;
    }

    public void setBatchSize( int batchSize ) {
        this.lc = batchSize;
    }

    public boolean isNumbersEqual() {
        return ld;
    }

    public void setNumbersEqual( boolean numbersEqual ) {
        this.ld = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() {
        return le;
    }
    
    public void setCompareFloatsWithTolerance( boolean compareFloatsWithTolerance ) {
        this.le = compareFloatsWithTolerance;
    }
    
    public double getFloatComparisonTolerance() {
        return lf;
    }
    
    public void setFloatComparisonTolerance( double floatComparisonTolerance ) {
        this.lf = floatComparisonTolerance;
    }
    
    public void setTreatNullAsMissing( boolean treatNullAsMissing ) {
        this.lg = treatNullAsMissing;
    }
    
    public boolean isTreatNullAsMissing() {
        return this.lg;
    }
    
    /**
     * Always true; this method rejects no combination of settings.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Compares the collection configs, the compare mode, the three rule lists element by element
     * in order, the batch size and numbersEqual. No other field takes part, and lists holding the
     * same rules in a different order are unequal.
     */
    @Override
    public boolean equals( Object o ) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ComparisonConfig that = (ComparisonConfig) o;

        if (!Objects.equals( kV, that.kV )) {
            return false;
        }
        if (!Objects.equals( kW, that.kW )) {
            return false;
        }
        if (kZ != that.kZ) {
            return false;
        }
        if (kY == null) {
            return that.kY == null;
        } else {
            if (that.kY == null) {
                return false;
            }
            if (kY.size() != that.kY.size()) {
                return false;
            }

            for (int i = 0; i < kY.size(); i++) {
                if (!kY.get( i ).equals( that.kY.get( i ) )) {
                    return false;
                }
            }
        }
        if (la == null) {
            return that.la == null;
        } else {
            if (that.la == null) {
                return false;
            }
            if (la.size() != that.la.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!la.get( i ).equals( that.la.get( i ) )) {
                    return false;
                }
            }
        }
        if (lb == null) {
            return that.lb == null;
        } else {
            if (that.lb == null) {
                return false;
            }
            if (lb.size() != that.lb.size()) {
                return false;
            }
            for (int i = 0; i < lb.size(); i++) {
                if (!lb.get( i ).equals( that.lb.get( i ) )) {
                    return false;
                }
            }
        }
        if (lc != that.lc) {
            return false;
        }

        return ld == that.ld;

    }

    /**
     * Mixes the fields that equals compares, folding each rule into the running hash in list
     * order, so equal configs produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = (kV != null ? kV.hashCode() : 0);
        result = 31 * result + (kW != null ? kW.hashCode() : 0);
        // Requires a non-null compare mode, unlike the null-guarded collection configs above.
        result = 31 * result + kZ.hashCode();
        for (MatchRule matchField : (Iterable<MatchRule>) kY ) {
            result = 31 * result + (matchField != null ? matchField.hashCode() : 0);
        }
        for (MatchRule comparedField : (Iterable<MatchRule>) la ) {
            result = 31 * result + (comparedField != null ? comparedField.hashCode() : 0);
        }
        for (MatchRule ignoredField : (Iterable<MatchRule>) lb) {
            result = 31 * result + (ignoredField != null ? ignoredField.hashCode() : 0);
        }
        result = 31 * result + lc;
        result = 31 * result + (ld ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the two collection configs.
        return "ComparisonConfigData{sourceCollectionConfig=" + kV + ", targetCollectionConfig=" + kW + '}';
    }

    /**
     * Gives each field, static ones included, a short XStream element alias.
     * getDeclaredField(...).getName() returns the string it is given, so the lookup only checks
     * that each field exists. A NoSuchFieldException is logged, and every alias after the failing
     * one is skipped.
     */
    public static void registerConverters( XStream xstream ) {
        try {
            xstream.aliasField( "dM", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kR").getName() );
            xstream.aliasField( "dN", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kS").getName() );
            xstream.aliasField( "dO", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kT").getName() );
            xstream.aliasField( "dP", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kU").getName() );
            xstream.aliasField( "dQ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kV").getName() );
            xstream.aliasField( "dR", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kW").getName() );
            xstream.aliasField( "dS", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kX").getName() );
            xstream.aliasField( "dT", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kY").getName() );
            xstream.aliasField( "dU", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("kZ").getName() );
            xstream.aliasField( "dV", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("la").getName() );
            xstream.aliasField( "dW", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lb").getName() );
            xstream.aliasField( "dX", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lc").getName() );
            xstream.aliasField( "dY", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("ld").getName() );
            xstream.aliasField( "dZ", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("le").getName() );
            xstream.aliasField( "ea", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lf").getName() );
            xstream.aliasField( "eb", ComparisonConfig.class, ComparisonConfig.class.getDeclaredField("lg").getName() );

        } catch( NoSuchFieldException e ) {
            Logger.error( e, "Field not found" );
        } 
    }

}
