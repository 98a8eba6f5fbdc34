package t3.utils;

/**
 * An edition as the licence messages name it. The editions are the {@link Edition} constants;
 * this type lets code that only shows an edition refer to them.
 */
public interface ProductEdition
{
	ProductEdition CORE = Edition.CORE;
	ProductEdition PRO = Edition.PRO;

	/** The edition's short name, such as "Pro". */
	String displayString();
}
