/*
 * Defines an index that is loaded with key-to-values entries and then searched with a collection
 * of terms.
 */
package app.utils.search;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SearchIndex {

    void index(Collection<? extends Map.Entry<?, ? extends Collection<String>>> searchValues);

    List search(Collection<String> terms);

}
