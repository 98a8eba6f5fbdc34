package app.utils.connman;

/**
 * Where something is copied to: a database of a connection (a database in the connection tree).
 */
public interface ConnectionTarget {

	Connection2 getConnection();

	String getDatabaseName();
}
