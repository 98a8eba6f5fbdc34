package t3.utils;

/**
 * Told when a model it observes changed.
 */
public interface ModelObserver
{
	void modelChanged(Object model);
}
