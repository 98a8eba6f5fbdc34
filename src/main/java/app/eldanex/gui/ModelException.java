/*
 * Checked exception that carries only a message, with no cause.
 */
package app.eldanex.gui;

public class ModelException extends Exception {
    public ModelException(String message) {
        super(message);
    }
}
