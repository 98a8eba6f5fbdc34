/*
 * Validates dialog input as a positive document count, returning null to accept it or a message to
 * reject it.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class DocumentCountValidator implements IInputValidator {

    final AppWindow window;

    DocumentCountValidator(AppWindow appWindow) {
        this.window = appWindow;
    }

    @Override
    public String isValid(String newText) {
        // For example, "0" or "-3" gets the minimum message, while "abc", "" or "2.5" gets
        // "Invalid input", and "5" passes.
        try {
            int n = Integer.parseInt(newText);
            if (n <= 0) {
                return "At least 1 document needs to be loaded";
            }
        } catch (NumberFormatException e) {
            return "Invalid input";
        }
        return null;
    }
}
