package t3.k.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * How a refusal by the team-sharing service reaches the user: its error document's message, or the
 * body itself when the body is no error document.
 */
class TeamSharingExceptionTest {

    @Test
    void messageComesFromTheServiceErrorDocument() {
        TeamSharingException e = TeamSharingException.fromResponseBody(
                "{\"type\":\"VALIDATION\",\"message\":\"Too many entries in the block list\",\"retryable\":false}");

        assertEquals("Too many entries in the block list", e.getMessage());
    }

    @Test
    void bodyThatIsNoErrorDocumentIsTheMessage() {
        assertEquals("Bad Gateway", TeamSharingException.fromResponseBody("Bad Gateway").getMessage());
        assertEquals("{\"status\":502}", TeamSharingException.fromResponseBody("{\"status\":502}").getMessage());
    }
}
