/*
 * Converts cell values for a double-typed target by overriding ValueConverter's per-type hooks.
 * Strings that fail to parse fall back to the base class handling.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class DoubleConverter extends ValueConverter {
    @Override
    public Object fromDate(Date d) {
        // A null date becomes 0L. Otherwise the epoch milliseconds are returned as a Long.
        return d != null ? d.getTime() : 0L;
    }

    @Override
    public Object fromInteger(Integer d) {
        return d.doubleValue();
    }

    @Override
    public Object fromLong(Long d) {
        return d.doubleValue();
    }

    @Override
    public Object fromBoolean(Boolean d) {
        // Null and false both give 0, and true gives 1.
        return (d != null && d.booleanValue()) ? 1 : 0;
    }

    @Override
    public Object fromDouble(Double d) {
        return d;
    }

    @Override
    public Object fromString(String s) {
        if(Strings.isNullOrEmpty(s)) {
            return 0;
        }
        Double value = null;
        try {
            // For example "2.5" returns 2.5, while "abc" throws and is handed to
            // ValueConverter.fromString.
            value = Double.parseDouble(s);
            return value;
        } catch(Exception e) {
            return super.fromString(s);
        }
    }
	
    @Override
    public Object fromDecimal(BigDecimal d) {
        return d.doubleValue();
    }
}
