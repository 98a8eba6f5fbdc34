package t3.veltavio.dialect;

import java.util.Optional;

import app.veltavio.cell.ColumnNode;

/**
 * Reads the instant of a date/time cell. Databases store such values with or without a time
 * zone, so each dialect says how its values are read.
 */
public interface PropertyFormat {

    /** The instant of the cell, empty for NULL or a value that is no date/time. */
    Optional readInstant(ColumnNode cell);
}
