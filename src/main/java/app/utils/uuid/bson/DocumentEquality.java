/*
 * Decides whether two documents hold the same data regardless of key order. Both are copied with
 * keys sorted at every nesting level, encoded to BSON by a ComparingEncoder configured from the
 * comparison settings, and compared byte for byte. Values that the encoder sets aside as
 * Equivalent are then compared pair by pair.
 */
package app.utils.uuid.bson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.bson.BasicBSONObject;
import org.bson.Document;

import app.evnorio.ComparisonConfig;

/**
 * Compares if two BSON objects represent the same data.
 *
 */
public class DocumentEquality {

    private DocumentEquality() {
    }

    public static boolean areEqual(Document a, Document b) {
        return areEqualWith(a, b, null);
    }

    /**
     * A null config turns off number normalization and fuzzy floats, and uses a tolerance of 0.
     */
    public static boolean areEqualWith(Document a, Document b, ComparisonConfig comparisonConfig) {
        // Two nulls are equal; if exactly one is null, control falls through to false at the end.
        if (a == null && b == null) {
            return true;
        }

        if (a != null && b != null) {

            // Only top-level keys are checked here; differences in nested keys show up as
            // differing bytes.
            if (!Objects.equals(a.keySet(), b.keySet())) {
                return false;
            }

            boolean comparingAsLongEnabled = comparisonConfig != null && comparisonConfig.isNumbersEqual();
            boolean fuzzyFloatPointsEnabled = comparisonConfig != null && comparisonConfig.isCompareFloatsWithTolerance();
            double tolerance = comparisonConfig != null ? comparisonConfig.getFloatComparisonTolerance() : 0;

            // With numbers-equal on, Integer 1 and Double 1.0 both encode as long 1, so they
            // match.
            final ComparingEncoder encoder = new ComparingEncoder(comparingAsLongEnabled, fuzzyFloatPointsEnabled, tolerance);

            final byte[] ba = encoder.encode(new BasicBSONObject(sortedCopy(a)));
            // Read right after each encode, because the next encode replaces specials with a fresh
            // list.
            final List specialsA = encoder.specials;
            final byte[] bb = encoder.encode(new BasicBSONObject(sortedCopy(b)));
            final List specialsB = encoder.specials;

            // Bytes differ -> not equal
            if (!Arrays.equals(ba, bb)) {
                return false;
            }

            // Bytes match, but some of the tokens refer to an "equivalent" object (instead of an object
            // whose equivalence is given by byte equality).
            if (specialsA.size() != specialsB.size()) {
                return false;
            }

            // Each special wrote its index into the bytes, so equal bytes mean both lists are in
            // the same order and pairs line up by position.
            for (int i = 0; i < specialsA.size(); i++) {
                if (!((Equivalent) specialsA.get(i)).isEquivalentTo(((Equivalent) specialsB.get(i)))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private static org.bson.Document sortedCopy(Document original) {
        Document result = new Document();

        // TreeSet sorts String keys in natural order, so "B" comes before "a".
        final TreeSet keys = new TreeSet(original.keySet()); // alphabetical ordering

        for (Object k : keys) {
            final String key = (String) k;
            final Object originalValue = original.get(key);

            Object resultValue = normalizeValue(originalValue);
            result.put(key, resultValue);
        }

        return result;
    }

    /**
     * Only Document and List values are recursed into; other values, including other map types,
     * are kept as they are.
     */
    private static Object normalizeValue(Object value) {
        Object resultValue;

        if (value instanceof Document) {
            resultValue = sortedCopy((Document) value);
        } else if (value instanceof List) {
            resultValue = normalizeList((List) value);
        } else {
            resultValue = value;
        }

        return resultValue;
    }

    /**
     * Element order is kept, because list order counts toward equality.
     */
    private static List normalizeList(List value) {
        List result = new ArrayList(value.size());

        for (Object item : value) {
            result.add(normalizeValue(item));
        }

        return result;
    }

}
