/*
 * A field name paired with a MatchType. It has value equality, a copy constructor, conversion to
 * and from a versioned map, and XStream field aliases.
 */
package app.evnorio;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * A single rule matching a field name with a match type.
 */
public class MatchRule {

    // kR and lx are referenced by name in the XStream aliases.
    public static final int kR = 1;

    public String fieldName = "";
    public MatchType lx = MatchType.ABSOLUTE_PATH;

    public MatchRule(String fieldName, MatchType matchType) {
        this.fieldName = fieldName;
        this.lx = matchType;
    }

    public MatchRule(MatchRule orig) {
        fieldName = orig.fieldName;
        lx = orig.lx;
    }

    @Override
    public int hashCode() {
        // The hash uses lx's display text, which is the same for equal enum constants, so it stays
        // consistent with equals.
        return fieldName.hashCode() * 31 + lx.toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof MatchRule)) {
            return false;
        }

        MatchRule rule = (MatchRule)other;

        return fieldName.equals(rule.fieldName) && lx.equals(rule.lx);
    }

    public Map toMap() {
        Map map = new HashMap();
        // VERSION is stored as an int, and the match type as its enum name, which fromMap reads
        // back with valueOf.
        map.put("VERSION", kR);
        map.put("fieldName", fieldName);
        map.put("matchType", lx.name());
        return map;
    }

    public static MatchRule fromMap(Map map) {
        // A missing VERSION throws NullPointerException when unboxed, and another version returns
        // null. An unknown matchType name makes valueOf throw IllegalArgumentException.
        if ((int)map.get("VERSION") == kR) {
            String content = (String) map.get("fieldName");
            MatchType type = MatchType.valueOf((String) map.get("matchType"));
            return new MatchRule(content, type);

        }
        return null;
    }

    public static void registerConverters(XStream xs) {
        try {
            xs.aliasField("dM", MatchRule.class, MatchRule.class.getDeclaredField("kR").getName());
            xs.aliasField("ex", MatchRule.class, MatchRule.class.getDeclaredField("lx").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
