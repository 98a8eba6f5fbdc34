package t3.utils.mapreduce;

import java.util.Map;

import app.utils.connman.Connection2;

/**
 * What the map-reduce editor asks of the server side: run a job or a preview of its map step,
 * turn the options into the editor's script and back, and check the code the user typed. The
 * validators return an error message, or null when the input is acceptable.
 */
public interface MapReduceService {

    void runMapReduce(Connection2 db, String database, String collection, String mapFunction, String reduceFunction,
            Map options, MapReduceListener listener);

    /**
     * Runs only the map function (with inline output) so the editor can show what it emits;
     * sourceCollection tells the listener the results stand beside their source documents.
     */
    void previewMap(Connection2 db, String database, String collection, String mapFunction, Map options,
            MapReduceListener listener, boolean sourceCollection);

    /** The options script for current, keeping what previous had that current leaves out. */
    String buildOptionsScript(Map previous, Map current);

    Map parseOptionsScript(String options);

    String validateMapFunction(String code);

    String validateReduceFunction(String code);

    String validateFinalizeFunction(String code);

    String validateOptionsJson(String options);
}
