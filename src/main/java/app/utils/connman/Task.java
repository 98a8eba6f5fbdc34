/*
 * Gives a Runnable its own name as a functional interface, adding no methods.
 */
package app.utils.connman;

@FunctionalInterface
public interface Task extends Runnable
{
}
