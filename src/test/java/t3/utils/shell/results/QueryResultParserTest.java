package t3.utils.shell.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.shell.ShellCommand;
import t3.utils.shell.ShellOutput;

/**
 * What the shell tab makes of mongosh's printed output: an array becomes one result of its
 * elements, documents printed one after another become one list of documents, the raw text is
 * always kept first.
 */
class QueryResultParserTest {

    private static List parse(String printed) {
        return QueryResultParser.parseQuery(true, new ShellCommand("db.c.find()", true), new ShellOutput(printed, null),
                null, 100, (title, message) -> {
                    throw new AssertionError(title + ": " + message);
                });
    }

    @Test
    void anArrayOfDocumentsBecomesOneArrayResult() {
        List results = parse("[ { _id: 1, name: 'pen' }, { _id: 2, name: 'ink' } ]\n");

        assertEquals(2, results.size());
        assertInstanceOf(RawTextResult.class, results.get(0));
        ArrayResult array = assertInstanceOf(ArrayResult.class, results.get(1));
        assertEquals(2, array.getArrayField().getChildren().size());
    }

    @Test
    void documentsPrintedOneAfterAnotherBecomeOneList() {
        List results = parse("{ _id: 1, total: 5 }\n{ _id: 2, total: 7 }\n");

        assertEquals(2, results.size());
        CollectionResult documents = assertInstanceOf(CollectionResult.class, results.get(1));
        assertEquals(2, documents.getDocuments().size());
    }

    @Test
    void plainTextStaysRawText() {
        List results = parse("switched to db shop\n");

        assertEquals(1, results.size());
        assertInstanceOf(RawTextResult.class, results.get(0));
    }

    @Test
    void aOneCharacterLastLineWithoutNewlineEnds() {
        List results = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> parse("3"));

        assertEquals(1, results.size());
        assertInstanceOf(RawTextResult.class, results.get(0));
    }
}
