package app.utils.connman;

/**
 * A database connection entry of either kind (MongoDB or SQL) as a sharing dialog describes it.
 */
public interface ConnectionEntry {

	/** The server; its text is what the dialog shows. */
	Object getServer();

	/** Tunnel and authentication in short, e.g. "[SSL] [SSH] user @ admin". */
	String getSecurity();
}
