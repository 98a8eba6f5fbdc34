package t3.utils;

import java.util.List;

/**
 * The editions a licence can unlock. Licences name them by constant name, so the names must not
 * change.
 */
public enum Edition implements ProductEdition
{
	FREE("Free"),
	CORE("Core"),
	PRO("Pro"),
	PROFESSIONAL("Professional"),
	ENTERPRISE("Ultimate"),
	ROBO("Community");

	private static final String PRODUCT_NAME = "DataDesk";

	private final String displayName;

	Edition(String displayName)
	{
		this.displayName = displayName;
	}

	@Override
	public String displayString()
	{
		return displayName;
	}

	/** The product name with the edition, such as "DataDesk Pro". */
	public String getFullAppName()
	{
		return PRODUCT_NAME + " " + displayName;
	}

	/**
	 * From the edition that unlocks most to the one that unlocks least.
	 */
	public static List<Edition> valuesOrderedFromMostToLeastValuable()
	{
		return List.of(ENTERPRISE, PROFESSIONAL, PRO, CORE, FREE, ROBO);
	}
}
