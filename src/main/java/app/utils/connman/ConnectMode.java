package app.utils.connman;

/**
 * What the connection dialog does with the connection it was given: connect to it, or only test
 * that it can be reached.
 */
public enum ConnectMode {
	CONNECT, TEST
}
