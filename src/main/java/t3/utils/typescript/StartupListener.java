/*
 * Callback receiving the outcome of startup as a success flag.
 */
package t3.utils.typescript;

public interface StartupListener
{
    void startupFinished(boolean success);
}
