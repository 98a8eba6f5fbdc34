package t3.utils;

/**
 * The kind of a stored resource (a query, a connection, a collection); its text names the kind in
 * menus such as "Edit Query".
 */
public interface IconProvider
{
}
