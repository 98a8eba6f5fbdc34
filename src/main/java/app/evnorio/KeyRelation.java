/*
 * Wraps a map of field values together with two sets that callers fill through the getters.
 * toEscapedPair joins the map's keys and its values into two comma-separated escaped strings.
 * totalLinked sums set sizes over many relations.
 */
package app.evnorio;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

import app.utils.uuid.DocumentSerializer;
import t3.utils.parsing.PathEscaper;

public class KeyRelation {

    private Map parameters;
    private Set forwardIndex;
    private Set reverseIndex;
    private DocumentSerializer escaper = new DocumentSerializer();

    public KeyRelation(Map parameters) {
        this.parameters = parameters;
        this.forwardIndex = new HashSet();
        this.reverseIndex = new HashSet();
    }

    public Object getValue(String field) {
        return parameters.get(field);
    }

    public Set getForwardIndex() {
        return forwardIndex;
    }

    public Set getReverseIndex() {
        return reverseIndex;
    }


    public Pair toEscapedPair() {
        StringBuilder keys = new StringBuilder();
        StringBuilder values = new StringBuilder();
        boolean first = true;
        // Keys and values are appended in the same pass, so the nth key lines up with the nth
        // value. The order is the map's iteration order.
        for (String md5 : (Set<String>) parameters.keySet()) {
            if (!first) {
                keys.append(", ");
                values.append(", ");
            } else {
                first = false;
            }
            keys.append(PathEscaper.ESCAPER.escape(escaper.formatValue(md5, false)));
            values.append(PathEscaper.ESCAPER.escape(escaper.formatValue(parameters.get(md5), true)));
        }
        return new Pair(keys.toString(), values.toString());
    }

    public static Pair totalLinked(Collection relations) {
        int sourceCount = 0;
        int targetCount = 0;
        for (KeyRelation rel : (Collection<KeyRelation>) relations) {
            // Example: a relation whose reverse set holds 2 entries and whose forward set holds 3
            // adds 3 to sourceCount. Because its forward set also exceeds 1, it adds 2 to
            // targetCount. A relation with at most one entry in each set adds nothing.
            if (rel.getReverseIndex().size() > 1) {
                sourceCount += rel.getForwardIndex().size();
            }
            if (rel.getForwardIndex().size() > 1) {
                targetCount += rel.getReverseIndex().size();
            }
        }
        return new Pair(sourceCount, targetCount);
    }
}
