package t3.utils;

/**
 * A component the application starts with its main window and that lives until it closes.
 */
public interface ManagedComponent
{
}
