/*
 * Holds one chat message with its author flag and creation time, and formats that time relative to
 * the current day. It converts to and from a plain map in which the timestamp is an ISO-8601
 * string. The text can be replaced after creation, but the flag and the time cannot.
 */
package t3.eldanex.gui.chat;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class ChatEntry {

    private String text;
    private final boolean isUserMessage;
    private final LocalDateTime timestamp;


    public ChatEntry(String text, boolean isUserMessage) {
        this.text = text;
        this.isUserMessage = isUserMessage;
        // Uses the system default zone, the same zone getDisplayTimestamp compares against.
        this.timestamp = LocalDateTime.now();
    }

    public ChatEntry(String text, boolean isUserMessage, LocalDateTime timestamp) {
        this.text = text;
        this.isUserMessage = isUserMessage;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isUserMessage() {
        return isUserMessage;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public String getDisplayTimestamp() {
        return formatTimestamp(Clock.systemDefaultZone());
    }

    public String formatTimestamp(final Clock clock) {

        final LocalDateTime now = LocalDateTime.now(clock);

        // Create formatters for different formats
        final DateTimeFormatter timeOnly = DateTimeFormatter.ofPattern("HH:mm");
        final DateTimeFormatter dateTime = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

        // Counts calendar dates, not 24-hour spans: an entry made at 23:50 and shown at 00:10 the
        // next morning gives 1, so it reads "Yesterday at 23:50".
        final long daysBetween = ChronoUnit.DAYS.between(timestamp.toLocalDate(),
                now.toLocalDate());

        // A timestamp in the future gives a negative count and falls through to the full date
        // format.
        if (daysBetween == 0L) {
            // Today
            return "Today at " + timestamp.format(timeOnly);
        } else if (daysBetween == 1L) {
            // Yesterday
            return "Yesterday at " + timestamp.format(timeOnly);
        } else {
            // Other days
            return timestamp.format(dateTime);
        }
    }


    public Map toMap() {

        Map map = new HashMap();
        map.put("text", text);
        map.put("isUserMessage", isUserMessage);
        // Stored as a string so that fromMap can read it back with LocalDateTime.parse.
        map.put("timestamp", timestamp.toString());
        return map;
    }


    public static ChatEntry fromMap(Map chatEntryMap) {
        final String text = (String) chatEntryMap.get("text");
        // A missing isUserMessage key yields null here, which fails when it is unboxed for the
        // constructor.
        final Boolean isUserMessage = (Boolean) chatEntryMap.get("isUserMessage");
        final LocalDateTime timestamp = LocalDateTime.parse((String) chatEntryMap.get("timestamp"));

        return new ChatEntry(text, isUserMessage, timestamp);
    }

}
