/*
 * Enumerates five column identifiers used for connection entries.
 */
package app.utils.connman;

public enum ConnectionColumn
{
	NAME, SERVER, SECURITY, LAST_ACCESSED, QUICK_CONNECT_SHORTCUT
}
