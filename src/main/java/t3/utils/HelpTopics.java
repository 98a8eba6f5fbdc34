package t3.utils;

/**
 * The documentation pages of the tabs, on the product web site.
 */
public enum HelpTopics implements HelpPage
{
	COLLECTION("/knowledge-base/collection-tab"),
	COLLECTION_HISTORY("/knowledge-base/collection-history"),
	INDEX_MANAGER("/knowledge-base/index-manager"),
	SQL("/knowledge-base/sql-query");

	private final String path;

	HelpTopics(String path)
	{
		this.path = path;
	}

	@Override
	public String getUrl()
	{
		return Resources2.site(path).getUrl();
	}
}
