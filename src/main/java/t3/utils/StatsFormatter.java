package t3.utils;

import app.utils.document.DocumentField;

/**
 * Writes collection statistics as text for logs and tooltips.
 */
public interface StatsFormatter
{
	FormattedText format(DocumentField statistics);
}
