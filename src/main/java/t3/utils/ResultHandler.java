package t3.utils;

import java.util.List;

/**
 * Receives the outcome of background work: the items it produced, the item it was about, and
 * its result or error.
 */
@FunctionalInterface
public interface ResultHandler<A, B, C>
{
	void accept(List<A> items, B subject, C result);
}
