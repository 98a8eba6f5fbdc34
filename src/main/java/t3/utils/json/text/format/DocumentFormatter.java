package t3.utils.json.text.format;

import org.bson.Document;

import t3.utils.FormattedText;

/**
 * Formats a document as indented relaxed JSON text, for popups and logs.
 */
public class DocumentFormatter {

    /** The text of the document (the word null for none). */
    public FormattedText format(Document document) {
        FormattedText result = new FormattedText();
        result.text = t3.utils.DocumentFormatter.format(document);
        return result;
    }
}
