package t3.eldanex.gui.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * AI helper chat: the prompt context lists only the selected fields of each source; context and
 * chat lines are saved as maps and restored.
 */
class ChatContextTest {

    private static SourceInfo usersSource() {
        FieldInfo name = new FieldInfo("name", "String");
        FieldInfo ssn = new FieldInfo("ssn", "String");
        ssn.setSelected(false);
        FieldInfo age = new FieldInfo("age", "Int32");
        ConnectionInfo connection = new ConnectionInfo(UUID.fromString("00000000-0000-0000-0000-000000000001"),
                "localhost:27017", "shop", "users");
        return new SourceInfo(connection, List.of(name, ssn, age));
    }

    @Test
    void promptListsSelectedFieldsAndContextSurvivesSaveAndRestore() {
        SourceContext context = new SourceContext(List.of(usersSource()));
        assertEquals("\n\nCollection name: 'users'\nFields: name(String),age(Int32)", context.getPromptWithSource());

        context.setPromptWithSource("edited prompt");
        SourceContext restored = SourceContext.fromMap(context.toMap());
        assertEquals("edited prompt", restored.getPromptWithSource());
        SourceInfo source = restored.getSourceInfos().get(0);
        assertEquals(usersSource(), source);
        assertEquals("shop", source.getConnection().getDatabase());
        assertEquals(List.of("ssn"), source.getFieldNamesBySelection(false));
        assertEquals(List.of("name", "age"), source.getFieldNamesBySelection(true));

        // A copy rebuilds the prompt and keeps selections independent.
        SourceContext copy = restored.copy();
        copy.getSourceInfos().get(0).getFieldInfos().get(0).setSelected(false);
        assertTrue(source.getFieldInfos().get(0).isSelected());
        assertEquals(context.buildPromptWithSource(), copy.getPromptWithSource());
    }

    @Test
    void incompleteSavedEntriesAreSkipped() {
        assertNull(FieldInfo.fromMap(Map.of("fieldName", "x")));
        assertNull(SourceInfo.fromMap(Map.of("connectionId", UUID.randomUUID().toString())));
        FieldInfo odd = FieldInfo.fromMap(Map.of("fieldName", "x", "fieldType", "String", "isSelected", "no"));
        assertTrue(odd.isSelected());
    }

    @Test
    void chatLinesShowTodayYesterdayOrTheDate() {
        LocalDateTime sent = LocalDateTime.of(2024, 3, 10, 23, 50);
        ChatEntry entry = new ChatEntry("hello", true, sent);
        Clock sameDay = Clock.fixed(LocalDateTime.of(2024, 3, 10, 23, 59).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
        Clock nextDay = Clock.fixed(LocalDateTime.of(2024, 3, 11, 0, 10).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);
        Clock later = Clock.fixed(LocalDateTime.of(2024, 3, 13, 9, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC);

        assertEquals("Today at 23:50", entry.formatTimestamp(sameDay));
        assertEquals("Yesterday at 23:50", entry.formatTimestamp(nextDay));
        assertEquals("10.03.2024 23:50", entry.formatTimestamp(later));

        ChatEntry restored = ChatEntry.fromMap(new ChatEntry("answer", false, sent).toMap());
        assertEquals("answer", restored.getText());
        assertFalse(restored.isUserMessage());
        assertEquals(sent, restored.getTimestamp());
    }
}
