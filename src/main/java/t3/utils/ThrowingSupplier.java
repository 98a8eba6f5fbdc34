package t3.utils;

/**
 * A supplier whose computation may throw any exception, so stores can run reads and writes that
 * do I/O as one step.
 */
@FunctionalInterface
public interface ThrowingSupplier
{
	Object get() throws Throwable;
}
