package t3.utils.widgets.sink;

/**
 * Where the documents a schema analysis selects are shown: the analysis hands the documents'
 * query together with this target to its data source, which opens them there.
 */
public interface DocumentSink {
}
