package t3.utils.uuid.script.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The check of map-reduce functions before they are sent: a function's parameters are read, and
 * broken code or code that is no function is refused with its errors.
 */
class ScriptParserTest {

    @Test
    void readsTheParametersOfAReduceFunction() {
        ScriptParser parser = new ScriptParser(
                "function (key, values) { return values.reduce(function (a, b) { return a + b; }, 0); }");
        assertTrue(parser.isValid(), parser.getErrors().toString());
        assertEquals(List.of("key", "values"), parser.getParameters());
        assertEquals(List.of(), new ScriptParser("() => emit(this.k, 1)").getParameters());
    }

    @Test
    void refusesBrokenCodeAndCodeThatIsNoFunction() {
        ScriptParser broken = new ScriptParser("function (key, values) { return values.length ");
        assertFalse(broken.isValid());
        assertFalse(broken.getErrors().isEmpty());
        ScriptParser value = new ScriptParser("42");
        assertFalse(value.isValid());
        assertEquals(List.of("not a function"), value.getErrors());
    }
}
