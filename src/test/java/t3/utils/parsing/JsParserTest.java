package t3.utils.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The check of a stored function's code before it is saved: valid code is kept as written, a
 * syntax error is refused with its position in the code.
 */
class JsParserTest {

    @Test
    void keepsValidCodeAndPointsAtTheFirstSyntaxError() throws Exception {
        String code = "function (a, b) {\n  return a + b;\n}";
        assertEquals(code, new JsParser().parse(code));

        String broken = "function (a) {\n  return a +;\n}";
        JsonParseException e = assertThrows(JsonParseException.class, () -> new JsParser().parse(broken));
        assertEquals(2, e.getLine());
    }
}
