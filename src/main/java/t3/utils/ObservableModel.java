package t3.utils;

/**
 * A model whose observers are told about its changes.
 */
public interface ObservableModel
{
	void addObserver(ModelObserver observer);

	void removeObserver(ModelObserver observer);

	void notifyObservers();
}
