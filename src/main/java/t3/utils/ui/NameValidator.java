package t3.utils.ui;

import java.util.regex.Pattern;

/**
 * Checks the name of a stored JavaScript function (the _id of its system.js document). The shell
 * calls a stored function by this name, so it must be a JavaScript identifier.
 */
public class NameValidator {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    /**
     * @return null when the name is valid, else the message that tells the user why it is not
     */
    public String isValid(String name) {
        if (name == null || name.isBlank()) {
            return "The function name must not be empty.";
        }
        if (!IDENTIFIER.matcher(name).matches()) {
            return "The function name '" + name + "' is not valid: it must start with a letter, '_' or '$' "
                    + "and contain only letters, digits, '_' and '$'.";
        }
        return null;
    }
}
