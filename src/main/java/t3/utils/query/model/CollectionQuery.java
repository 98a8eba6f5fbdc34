package t3.utils.query.model;

import app.utils.connman.Connection2;

/**
 * A query on one collection of one database, run through a connection once it has one.
 */
public interface CollectionQuery extends Query {

    String getDatabaseName();

    String getCollectionName();

    Connection2 getConnection();
}
