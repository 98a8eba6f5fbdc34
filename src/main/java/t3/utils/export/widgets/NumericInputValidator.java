/*
 * Accepts text made up of at most three decimal digits, except the exact string "0".
 */
package t3.utils.export.widgets;

import t3.utils.validation.ArrayValue;

class NumericInputValidator extends ArrayValue {
    final Command owner;

    NumericInputValidator(Command owner) {
        this.owner = owner;
    }

    @Override
    public boolean isShortNumber(String text) {
        // "25" and "007" pass, while "0", "1000" and "2a" fail. Empty text passes, because the
        // loop has no characters to reject.
        if (text.length() < 4 && ! text.equals("0")) { // at most three digits, and not "0"
            char[] chars = new char[text.length()];
            text.getChars(0, chars.length, chars, 0);
            for (char ch : chars) {
                if ('0' > ch || ch > '9') {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
