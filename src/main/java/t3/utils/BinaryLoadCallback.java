package t3.utils;

import java.net.URI;

/**
 * Addresses of the servers the licence and sharing clients call; see {@link UriUtils}.
 */
public final class BinaryLoadCallback
{
	private BinaryLoadCallback()
	{
	}

	public static URI toUri(String address)
	{
		return UriUtils.toUri(address);
	}
}
