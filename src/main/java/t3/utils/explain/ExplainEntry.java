/*
 * Carries the state shared while one explain result is parsed into a plan tree: the raw explain
 * document, either a server statistics source or a statistics document, a stack of namespace
 * segments and a nesting depth. Parsers push a namespace or scope before walking a sub-plan and
 * pop it afterwards, as QueryPlannerPlan does in a finally block, so getNamespace joins exactly
 * the segments still open. enterNested and exitNested must be called in pairs.
 */
package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.connman.ServerStatsCache;

public class ExplainEntry {

    private final Document document;
    private final ServerStatsCache connection;
    private final Document secondaryDocument;

    /**
     * Stack of pushed full names and scopes; with "shop.orders" pushed and then scope "x",
     * getNamespace gives "shop.orders.x".
     */
    private final List<String> namespaces = new ArrayList<>();
    private int nestingDepth = 0;
    /**
     * Once set, this stays true after the depth returns to zero, so it records whether nesting
     * ever happened.
     */
    private boolean nestedFlag = false;

    private String database = "";
    private String collection = "";

    public ExplainEntry(Document document, ServerStatsCache connection) {
        this(document, connection, null);
    }

    public ExplainEntry(Document document, Document secondaryDocument) {
        this(document, null, secondaryDocument);
    }

    private ExplainEntry(Document document, ServerStatsCache connection, Document secondaryDocument) {
        this.document = document;
        this.connection = connection;
        this.secondaryDocument = secondaryDocument;
    }

    public Document getDocument() {
        return document;
    }

    public ServerStatsCache getStatsSource() {
        return connection;
    }

    public Document getStatsDocument() {
        return secondaryDocument;
    }

    public String getNamespace() {
        return String.join(".", namespaces);
    }

    public String getDatabaseName() {
        return database;
    }

    public String getCollectionName() {
        return collection;
    }

    /**
     * The name shown under the collection a scan reads: the collection of the current namespace.
     */
    public String getDisplayName() {
        return collection;
    }

    /**
     * Splits at dots: the first segment becomes the database and the last the collection, so
     * "shop.orders.archive" gives "shop" and "archive". A name without dots sets both to the whole
     * name.
     */
    public void pushNamespace(String name) {
        var split = name.split("\\.");
        database = split[0];
        collection = split[split.length - 1];
        namespaces.add(name);
    }

    public void pushScope(String scope) {
        namespaces.add(scope);
    }

    /**
     * Removes only the last stack entry; database and collection keep the values of the last
     * pushNamespace. On an empty stack this throws IndexOutOfBoundsException.
     */
    public void popNamespace() {
        namespaces.remove(namespaces.size() - 1);
    }

    public void enterNested() {
        nestedFlag = true;
        nestingDepth += 1;
    }

    public void exitNested() {
        nestingDepth -= 1;
    }

    public boolean isNested() {
        return nestingDepth > 0;
    }

    public boolean hasNestedFlag() {
        return nestedFlag;
    }

}
