package t3.utils.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * An embedded document (or the root document): its fields in order, each a column, an array or
 * another document; plus the fields that identify it (keys) and their aliases.
 */
public class GroupNode extends LineageNode {

    private final LinkedHashMap<String, LineageNode> fields = new LinkedHashMap<>();
    private final List<String> keyFields = new ArrayList<>();
    private final List<String> aliases = new ArrayList<>();

    public GroupNode() {
    }

    /** Adds or replaces the field name. */
    public void put(final String name, final LineageNode node) {
        fields.put(name, node);
    }

    public LineageNode get(final String name) {
        return fields.get(name);
    }

    public void remove(final String name) {
        fields.remove(name);
    }

    /** The field names in order; a copy, so fields can be removed while iterating it. */
    public Set<String> keys() {
        return new LinkedHashSet<>(fields.keySet());
    }

    /** The fields in order as name/node pairs; a copy. */
    public List<Pair<String, LineageNode>> entries() {
        final List<Pair<String, LineageNode>> entries = new ArrayList<>();
        for (final Map.Entry<String, LineageNode> e : fields.entrySet()) {
            entries.add(new Pair<>(e.getKey(), e.getValue()));
        }
        return entries;
    }

    /** The options of the document's fields: the fields that identify it (its keys), in order. */
    public List<String> getFieldOptions() {
        return new ArrayList<>(keyFields);
    }

        /** Marks the field as part of the document's identity. */
    public void addKey(final String field) {
        if (!keyFields.contains(field)) {
            keyFields.add(field);
        }
    }

    /** Adds another name the document's key is known under. */
    public void addAlias(final String alias) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    @Override
    protected void toMap(final Map<String, Object> map) {
        final List<Map<String, Object>> entries = new ArrayList<>();
        for (final Map.Entry<String, LineageNode> e : fields.entrySet()) {
            final Map<String, Object> entry = new HashMap<>();
            entry.put("name", e.getKey());
            entry.put("node", e.getValue().toMap());
            entries.add(entry);
        }
        map.put("fields", entries);
        map.put("keys", new ArrayList<>(keyFields));
        map.put("aliases", new ArrayList<>(aliases));
    }

    @SuppressWarnings("unchecked")
    static GroupNode fromMap(final Map<String, Object> map) {
        final GroupNode node = new GroupNode();
        final List<Map<String, Object>> entries = (List<Map<String, Object>>) map.get("fields");
        if (entries != null) {
            for (final Map<String, Object> entry : entries) {
                node.put((String) entry.get("name"), LineageNode.fromMap((Map<String, Object>) entry.get("node")));
            }
        }
        final List<String> keys = (List<String>) map.get("keys");
        if (keys != null) {
            keys.forEach(node::addKey);
        }
        final List<String> aliases = (List<String>) map.get("aliases");
        if (aliases != null) {
            aliases.forEach(node::addAlias);
        }
        return node;
    }
}
