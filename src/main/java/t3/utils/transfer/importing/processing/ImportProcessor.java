package t3.utils.transfer.importing.processing;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.tree.IndexCopyRequest;
import t3.utils.tree.IndexSource;

/**
 * The checks of an index paste: whether the copied indexes can go to the target at all, and
 * which of them can be created there. Each refusal is told through the given consumer.
 */
public class ImportProcessor {

    /** The index every collection has; it cannot be created by a copy. */
    private static final String ID_INDEX = "_id_";

    /**
     * False when nothing is left to copy: no source, or every source index already exists on the
     * target under its name.
     */
    public boolean validateSources(List<IndexSource> sources, Collection<String> existingIndexNames,
            Consumer<String> onError) {
        if (sources == null || sources.isEmpty()) {
            onError.accept("No index to copy.");
            return false;
        }
        boolean anyNew = sources.stream().anyMatch(s -> existingIndexNames == null || !existingIndexNames.contains(s.getIndexName()));
        if (!anyNew) {
            onError.accept("All copied indexes already exist on the target collection.");
            return false;
        }
        return true;
    }

    /** False for the _id index and for a name the target already has. */
    public boolean validateIndex(Document index, IndexCopyRequest target, Consumer<String> onError) {
        String name = index.getString("name");
        if (ID_INDEX.equals(name)) {
            return false;
        }
        List<String> existing = target.getExistingIndexNames();
        if (existing != null && existing.contains(name)) {
            onError.accept("Index '" + name + "' already exists on " + target.getDatabaseName() + "." + target.getCollectionName() + ".");
            return false;
        }
        return true;
    }
}
