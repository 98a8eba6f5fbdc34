/*
 * Compiles strings into regex Patterns, and turns invalid syntax into a ConversionException.
 */
package app.veltavio;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class PatternConverter extends ValueConverter {

    @Override
    public Object fromString(String s) {
        try {
            return Pattern.compile(s);
        } catch(PatternSyntaxException e) {
            // The PatternSyntaxException is not passed on as a cause.
            throw new ConversionException();
        }
    }
}
