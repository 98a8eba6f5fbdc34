package t3.utils.sqlexport.model;

/**
 * Where a mapped row comes from: the table sink it goes to and the document element (the
 * document itself, or one element of an array) its values were read from.
 */
public class RowSource {

    private final TableSink sink;
    private final Object element;

    public RowSource(TableSink sink, Object element) {
        this.sink = sink;
        this.element = element;
    }

    public TableSink getSink() {
        return sink;
    }

    public Object getElement() {
        return element;
    }
}
