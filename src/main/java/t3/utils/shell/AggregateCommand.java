package t3.utils.shell;

import java.util.List;

import org.bson.Document;

/**
 * An aggregate command redirected from the shell: the pipeline's stages and the options document
 * (allowDiskUse, collation...).
 */
public class AggregateCommand extends CommandBody {

    private final List<Document> pipeline;
    private final Document options;

    public AggregateCommand(String database, String collection, List<Document> pipeline, Document options) {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List<Document> getPipeline() {
        return pipeline;
    }

    public Document getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "AggregateCommand{database='" + getDatabaseName() + "', collection='" + getCollectionName()
                + "', pipeline=" + pipeline + ", options=" + options + '}';
    }
}
