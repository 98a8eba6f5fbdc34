package t3.utils.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;

/**
 * Escapers for text put into widgets.
 */
public final class TextEscapers {

    /**
     * For the text of SWT labels, buttons and combo items, where a single '&amp;' marks the next
     * character as a mnemonic and is not shown: doubling it shows the character itself.
     */
    public static final Escaper LABEL = Escapers.builder().addEscape('&', "&&").build();

    private TextEscapers() {
    }
}
