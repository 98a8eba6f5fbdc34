package t3.utils;

/**
 * Receives change events of a model it registered with.
 */
public interface ChangeNotifier
{
	/**
	 * @param event what changed: the changed object, or the source of the change
	 */
	void onChange(Object event);
}
