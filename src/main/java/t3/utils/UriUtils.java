package t3.utils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URIs from addresses the user or a setting gave.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	/**
	 * @throws IllegalArgumentException when the address is not a valid URI
	 */
	public static URI toUri(String address)
	{
		try
		{
			return new URI(address.trim());
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException("Not a valid address: " + address, e);
		}
	}
}
