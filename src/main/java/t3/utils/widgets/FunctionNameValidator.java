package t3.utils.widgets;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Checks the name of a stored JavaScript function: a JavaScript identifier.
 */
public class FunctionNameValidator implements IInputValidator {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /** Null for a valid name, otherwise why it is not one. */
    @Override
    public String isValid(String name) {
        if (name == null || name.isEmpty()) {
            return "Please enter a function name.";
        }
        if (!IDENTIFIER.matcher(name).matches()) {
            return "A function name starts with a letter, '_' or '$' and contains only letters, digits, '_' and '$'.";
        }
        return null;
    }
}
