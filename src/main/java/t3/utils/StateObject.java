package t3.utils;

/**
 * A piece of view state (a column, a tree level) that is saved only when it differs from the
 * defaults.
 */
public interface StateObject
{
	boolean isDefault();
}
