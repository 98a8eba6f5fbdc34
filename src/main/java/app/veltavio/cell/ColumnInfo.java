package app.veltavio.cell;

/**
 * Receives one cell by the kind of its value ({@link ColumnNode#visit}): each method reads the
 * cell with the matching getter and returns what the value becomes.
 */
public interface ColumnInfo {

    Object readString();

    Object readBoolean();

    Object readBytes();

    Object readDate();

    Object readDouble();

    Object readInteger();

    Object readLong();

    Object readJson();

    Object readDecimal();
}
