package t3.utils;

/**
 * A view that follows the changes of its model; it registers itself as the model's
 * {@link ChangeNotifier}.
 */
public interface ChangeObserver extends ChangeNotifier
{
}
