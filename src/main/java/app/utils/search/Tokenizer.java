/*
 * Splits a string into search terms; the whitespace and JSON tokenizers implement it.
 */
package app.utils.search;

import java.util.Collection;

public interface Tokenizer {

    Collection<String> tokenize(String s);

}
