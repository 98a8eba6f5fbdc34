/*
 * Splits text on single whitespace characters and drops blank pieces, so "a  b" gives [a, b]; null
 * gives an empty list.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class WhitespaceTokenizer implements Tokenizer {
    @Override
    public Collection<String> tokenize(String s) {
        if(s == null) return Lists.newArrayList();
        return Arrays.stream(s.split("\\s"))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
