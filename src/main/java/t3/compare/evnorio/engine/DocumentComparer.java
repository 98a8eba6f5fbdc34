package t3.compare.evnorio.engine;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;

import app.utils.uuid.bson.DocumentEquality;

/**
 * Tells which fields differ between two versions of a document, as dotted paths. Sub-documents are
 * walked field by field; any other value (arrays included) is compared whole. A field missing on
 * one side counts as differing. Values equals misses (binary data, for one) are compared as BSON.
 */
public class DocumentComparer {

    /**
     * @return the differing paths in the order they are met, first side first; empty when the
     *         documents are equal or either is null
     */
    public List<String> compare(Document before, Document after) {
        List<String> paths = new ArrayList<>();
        if (before != null && after != null) {
            collect("", before, after, paths);
        }
        return paths;
    }

    private static void collect(String prefix, Document before, Document after, List<String> paths) {
        Set<String> keys = new LinkedHashSet<>(before.keySet());
        keys.addAll(after.keySet());
        for (String key : keys) {
            String path = prefix + key;
            if (!before.containsKey(key) || !after.containsKey(key)) {
                paths.add(path);
                continue;
            }
            Object left = before.get(key);
            Object right = after.get(key);
            if (left instanceof Document && right instanceof Document) {
                collect(path + ".", (Document) left, (Document) right, paths);
            } else if (!Objects.equals(left, right)
                    && !DocumentEquality.areEqual(new Document("v", left), new Document("v", right))) {
                paths.add(path);
            }
        }
    }
}
