package t3.utils;

import java.util.Collection;

/**
 * An item of a searchable list, described by the texts a keyword search matches.
 */
public interface FieldSpec
{
	Collection<String> getSearchValues();
}
