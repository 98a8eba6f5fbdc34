/*
 * Tokenizes text after replacing JSON punctuation with spaces; null input gives an empty list.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class JsonTokenizer implements Tokenizer {
    @Override
    public Collection<String> tokenize(String s) {
        if(s == null) return Lists.newArrayList();
        String chars = ":{}[],'\"";
        // replaceChars maps each listed character to the space in the same position, so {"a":1}
        // becomes spaces around a and 1 and yields [a, 1].
        return Arrays.stream(StringUtils.replaceChars(s, chars, StringUtils.repeat(" ", chars.length())).split("\\s"))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
