package t3.utils;

/**
 * A page of the online documentation; the pages are the {@link HelpTopics} constants.
 */
public interface HelpPage
{
	HelpPage SQL_QUERY = HelpTopics.SQL;

	/** The page's address. */
	String getUrl();
}
