/*
 * Holds what an export produced: a type string, a document source, an import sink source and an
 * optional file path, read back through getters.
 */
package t3.utils.transfer;

import java.nio.file.Path;

import t3.utils.transfer.pipeline.sink.ImportSinkSource;
import t3.utils.pylo.documents.DocumentSource;

class ExportResult {
    String type;
    DocumentSource format;
    ImportSinkSource source;
    Path path;

    public ExportResult(String type, DocumentSource format, ImportSinkSource source, Path path) {
        this.type = type;
        this.format = format;
        this.source = source;
        this.path = path;
    }
    /**
     * Leaves path null, so hasPath returns false.
     */
    public ExportResult(String type, DocumentSource format, ImportSinkSource source) {
        this.type = type;
        this.format = format;
        this.source = source;
    }

    /**
     * Leaves type null, so getType returns null.
     */
    public ExportResult(DocumentSource format, ImportSinkSource source, Path path) {
        this.format = format;
        this.source = source;
        this.path = path;
    }

    /**
     * False for results built without a path or with a null path.
     */
    public boolean hasPath() {
        return path != null;
    }

    public Path getPath() {
        return path;
    }

    public DocumentSource getFormat() {
        return format;
    }

    public ImportSinkSource getSource() {
        return source;
    }

    public String getType() {
        return type;
    }
}
