/*
 * Looks up the wrapper factory for a class; ArrayList and Document are registered.
 */
package app.utils.uuid.bson;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

public class FactoryRegistry {

    private static Map factories = Maps.newHashMap(
            ImmutableMap.builder()
                    .put(ArrayList.class, new ListWrapperFactory())
                    .put(Document.class, new DocumentWrapperFactory())
                    .build()
    );

    /**
     * Matching is by exact class, so subclasses and other List types get null.
     */
    public static WrapperFactory factoryFor(Class clazz) {
        return (WrapperFactory) factories.get(clazz);
    }
}
