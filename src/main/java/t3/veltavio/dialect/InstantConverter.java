/*
 * Reads a cell's JDBC date or time value as an Instant. It returns empty for null and for any
 * other type.
 */
package t3.veltavio.dialect;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import app.veltavio.cell.ColumnNode;

class InstantConverter implements PropertyFormat {

    @Override
    public Optional readInstant(ColumnNode cell) {
        Object input = cell.getValue();
        if(input == null) {
            return Optional.empty();
        }
        Instant result;
        if(input instanceof Timestamp) {
            Timestamp ts = (Timestamp) input;
            // The timestamp's local date-time fields are read as UTC rather than shifted by the
            // JVM zone, so a value showing 10:00 becomes 10:00 UTC.
            result = ts.toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
        } else if(input instanceof Date) {
            Date ts = (Date) input;
            // Date and Time use their epoch milliseconds unchanged.
            result = Instant.ofEpochMilli(ts.getTime());
        } else if(input instanceof Time) {
            Time ts = (Time) input;
            result = Instant.ofEpochMilli(ts.getTime());
        } else {
            return Optional.empty();
        }
        return Optional.of(result);
    }
    
}
