package t3.veltavio.access;

import t3.veltavio.dialect.PropertyFormat;

/**
 * The database a row was read from, as far as reading its cells depends on it: how its date and
 * time values turn into instants.
 */
public interface Database extends PropertyFormat {
}
