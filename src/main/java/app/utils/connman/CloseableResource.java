/*
 * An AutoCloseable that can also report whether it is already closed.
 */
package app.utils.connman;

public interface CloseableResource extends AutoCloseable
{
	boolean isClosed();
}
