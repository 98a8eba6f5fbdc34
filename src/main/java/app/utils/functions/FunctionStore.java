/*
 * Declares a store of functions kept by id in named collections reached through a Connection2.
 * Most operations take callbacks: results go to an acceptor or visitor and failures to an error
 * handler, instead of being returned. Only tryAddFunction and getName return directly. The two
 * default methods delegate: saveFunction forwards to saveFunctionIf, and getFunctionOrElse
 * forwards to getFunctionsOrElse.
 */
package app.utils.functions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.utils.connman.Connection2;

public interface FunctionStore {
    void listFunctions(Connection2 connection, String collectionName, BiConsumer<String, String> visitor, Consumer<Throwable> errorHandler);

    void getFunction(Connection2 connection, String collectionName, String functionId, Consumer<String> acceptor, Consumer<Throwable> errorHandler);

    void getFunctions(Connection2 connection, String collectionName, List<String> functionIds, Consumer<Map<String, String>> acceptor, Consumer<Throwable> errorHandler);

    void deleteFunction(Connection2 connection, String collectionName, String functionId, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler);

    /**
     * Unlike the other lookups, takes an orElse Runnable in place of an error handler.
     */
    void getFunctionsOrElse(Connection2 connection, String collectionName, List<String> functionIds, Runnable orElse, Consumer<Map<String, String>> acceptor);

    void saveFunctionIf(Connection2 connection, String collectionName, String functionId, String function, BooleanSupplier condition, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler);

    void updateFunction(Connection2 connection,String collectionName, String functionId, String function, BooleanSupplier condition, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler);
    
    boolean tryAddFunction(Connection2 connection, String collectionName, String functionId, String function, BooleanSupplier save);
    
    String getName();

    default void saveFunction(Connection2 connection, String collectionName, String functionId, String function, Consumer<Boolean> acceptor, Consumer<Throwable> errorHandler) {
        // Passes null as the condition, so what an unconditional save means is decided by each
        // saveFunctionIf implementation.
        saveFunctionIf(connection, collectionName, functionId, function, null, acceptor, errorHandler);
    }

    default void getFunctionOrElse(Connection2 connection, String collectionName, String functionId, Runnable orElse, Consumer<Map<String, String>> acceptor) {
        // Wraps the single id in an immutable one-element list, so the acceptor still receives a
        // map rather than a single string.
        getFunctionsOrElse(connection, collectionName, Collections.singletonList(functionId), orElse, acceptor);
    }


}
