package t3.utils.pylo.documents;

import java.util.function.Consumer;

/**
 * Represents a source of MongoDB documents.
 * Allows reading MongoDB documents from different kinds of sources, like
 * imported files or live data from MongoDB.
 */
public interface DocumentSource {
    /**
     * This does nothing by default, so consumeAll only has an effect when forEach is overridden.
     */
    default void forEach(Consumer r) {}
    default void consumeAll() { forEach((Consumer<String>) document -> {}); }

    long size();

    void close() throws Exception;

    String getDisplayString();

    DocumentCursor openCursor();
}
