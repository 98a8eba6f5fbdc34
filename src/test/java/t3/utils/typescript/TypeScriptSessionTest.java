package t3.utils.typescript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The in-process TypeScript service the shell editor completes and formats with. Loading the
 * compiler takes tens of seconds without a JIT, so one session serves all checks.
 */
class TypeScriptSessionTest {

    private static TypeScriptSession session;

    @BeforeAll
    static void start() throws Exception {
        session = TypeScriptEngine.getInstance().createLanguageService();
    }

    @AfterAll
    static void stop() throws Exception {
        session.dispose();
    }

    @Test
    void proposesMembersWithSignaturesAndFormatsKeepingTheCaret() throws Exception {
        String script = "var db = { getCollection: function (name) { return name; } };\ndb.";
        session.updateScript(script);
        CompletionInfo info = session.getCompletionInfo(script.length());
        assertTrue(info.isMemberCompletion());
        assertTrue(info.getEntries().stream().anyMatch(e -> "getCollection".equals(((CompletionEntry) e).getName())));

        Map details = session.getReferences(script.length(), List.of("getCollection"));
        DisplayPart[] parts = ((CompletionDetails) details.get("getCollection")).getDisplayParts();
        assertTrue(java.util.Arrays.stream(parts).anyMatch(p -> "parameterName".equals(p.getKind()) && "name".equals(p.getText())));

        // the caret after "z(" stays after it once spaces are added before it
        session.updateScript("if(x){y=1;z( 1,2)}");
        Pair<String, Integer> formatted = session.format(12, 80);
        assertEquals("if (x) { y = 1; z(1, 2) }", formatted.getFirst());
        assertEquals("if (x) { y = 1; z(".length(), (int) formatted.getSecond());
    }

    @Test
    void reportsSyntaxErrorsWithTheirSeverity() throws Exception {
        session.updateScript("db.find(");
        List errors = session.getSyntaxErrors();
        assertFalse(errors.isEmpty());
        assertTrue(((String) errors.get(0)).startsWith("Error at "));
    }
}
