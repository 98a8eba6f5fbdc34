package t3.utils.query.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The calls of a shell query chain in source order, e.g. find, sort, limit, from which a
 * {@link FindQuery} is built.
 */
public class QueryBuilder {
    private final List<MethodCall> calls = new ArrayList<>();

    /**
     * Inserts a call at the position; the chain is read from its last call backwards, so calls
     * are inserted at the front.
     */
    public void insert(int index, MethodCall call) {
        calls.add(index, call);
    }

    public List<MethodCall> getCalls() {
        return Collections.unmodifiableList(calls);
    }
}
