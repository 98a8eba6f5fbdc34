package app.evnorio;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;

/**
 * An ordered list of match rules.
 */
public class MatchRuleList implements Iterable{

    // The field name is referenced by name in the XStream alias.
    private List ly;

    public MatchRuleList() {
        ly = new ArrayList();
    }

    // copy
    public MatchRuleList(MatchRuleList orig) {
        // A null original gives an empty list; each rule is copied so the two lists share no rule
        // objects.
        this();
        if (orig == null) {
            return;
        }
        for (MatchRule rule : (Iterable<MatchRule>) orig) {
            add(new MatchRule(rule));
        }
    }

    public MatchRuleList(List fcRules) {
        this();
        if (fcRules == null) {
            return;
        }
        // The rules are copied, so later changes to the passed rules do not affect this list.
        for (MatchRule matchRule : (List<MatchRule>) fcRules) {
            add(new MatchRule(matchRule));
        }
    }

    /**
     * Returns the backing list itself; changes made through it change this rule list.
     */
    public List getItems() {
        return ly;
    }

    public List toMapList() {
        List data = new ArrayList();
        for (MatchRule r : (List<MatchRule>) ly) {
            data.add(r.toMap());
        }
        return data;
    }

    public static MatchRuleList fromMapList(List maps) {
        MatchRuleList rules = new MatchRuleList();
        for (Map map : (List<Map>) maps) {
            // fromMap returns null for an unknown version, so such entries are kept in the list as
            // null.
            rules.add(MatchRule.fromMap(map));
        }
        return rules;
    }

    public MatchRule get(int i) {
        return (MatchRule) ly.get(i);
    }

    public void removeAt(int i) {
        ly.remove(i);
    }

    public void add(MatchRule c) {
        ly.add(c);
    }

    public boolean isEmpty() {
        return ly.isEmpty();
    }

    public int size() {
        return ly.size();
    }

    public void clear() {
        ly.clear();
    }

    /**
     * Removes the first rule that is the very same instance as the given object.
     * @param docWPairNumber the instance to remove
     */
    public void removeInstance(Object docWPairNumber) {
        for (int i = 0; i < ly.size(); i++) {
            // Compares by identity, not equals, so an equal but distinct rule is not removed.
            if (ly.get(i) == docWPairNumber) {
                ly.remove(i);
                break;
            }
        }
    }

    /**
     * Checks if the path of the field matches one of the rules. Returns false for a null field.
     */
    public boolean matchesDocument(DocumentNode field) {
        if (field == null) {
            return false;
        }
        return matchesPath(field.getPath());
    }

    /**
     * MatchType.ANY_OCCURRENCE rules match the field name at any dot-separated position in the path,
     * all other rules only match a path that equals the field name.
     */
    public boolean matchesPath(String path) {
        // Rules are tried in list order and the first match returns true; an empty list matches
        // nothing.
        for (MatchRule comparisonRule : (List<MatchRule>) ly) {
            if (comparisonRule.lx == MatchType.ANY_OCCURRENCE) {
                int pos = -1;
                do {
                    // Searching resumes one past the last hit so overlapping occurrences are still
                    // tried.
                    pos = path.indexOf(comparisonRule.fieldName, pos + 1);
                    if (pos == -1) {
                        break;
                    }
                    // the occurrence must be bounded by dots or by the ends of the path
                    boolean isCompleteMatch = pos == 0 || path.charAt(pos - 1) == '.';
                    // Only checks the following character when the occurrence ends before the path
                    // does. Example: rule "a" in "x.ab" is rejected at 2 because 'b' follows,
                    // while "x.a" matches.
                    if (pos + comparisonRule.fieldName.length() < path.length()) {
                        isCompleteMatch = isCompleteMatch && (path.charAt(pos + comparisonRule.fieldName.length()) == '.');
                    }
                    if (isCompleteMatch) {
                        return true;
                    }
                } while (pos != -1);
            } else {
                if (comparisonRule.fieldName.equals(path)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public Iterator iterator() {
        return ly.iterator();
    }

    public static void registerConverters(XStream xs) {
        try {
            xs.aliasField("ey", MatchRuleList.class, MatchRuleList.class.getDeclaredField("ly").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
