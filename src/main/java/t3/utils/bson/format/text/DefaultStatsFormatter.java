package t3.utils.bson.format.text;

import app.utils.document.DocumentField;
import app.utils.uuid.DocumentConverter;
import t3.utils.FormattedText;
import t3.utils.StatsFormatter;
import t3.utils.json.text.format.DocumentFormatter;

/**
 * Writes collection statistics as indented JSON.
 */
public class DefaultStatsFormatter implements StatsFormatter {

    private final DocumentFormatter formatter = new DocumentFormatter();

    @Override
    public FormattedText format(DocumentField statistics) {
        return formatter.format(statistics == null ? null : DocumentConverter.toDocument(statistics));
    }
}
