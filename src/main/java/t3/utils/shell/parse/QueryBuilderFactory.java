/*
 * Supplies a paged query on demand; create() may fail with JsonParseException.
 */
package t3.utils.shell.parse;

import t3.utils.parsing.JsonParseException;
import t3.utils.query.model.PagedQuery;

@FunctionalInterface
public interface QueryBuilderFactory {
    public PagedQuery create() throws JsonParseException;
}
