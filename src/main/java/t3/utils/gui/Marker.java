/*
 * Declares no methods, so implementing it only adds the type.
 */
package t3.utils.gui;

public interface Marker {
}
