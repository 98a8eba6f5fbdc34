/*
 * Builds renderable SQL from a list of items. The two default methods route varargs and an empty
 * list into buildFromList.
 */
package app.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.ResourceType;

public interface SqlStatementFactory {

    SqlRenderable buildFromList(List list);
    
    default SqlRenderable buildFromDrivers(ResourceType... drivers) {
        // List.of gives an immutable list and rejects null elements.
        return buildFromList(List.of(drivers));
    }
    default SqlRenderable buildEmpty() {
        return buildFromList(Collections.emptyList());
    }

    String toSqlString();
}
