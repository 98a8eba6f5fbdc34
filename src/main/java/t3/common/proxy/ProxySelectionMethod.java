/*
 * Proxy choices for license traffic; the names are stored as strings, so renaming a value breaks
 * saved configurations.
 */
package t3.common.proxy;

public enum ProxySelectionMethod {
    NO_PROXY,
    SYSTEM;
}
