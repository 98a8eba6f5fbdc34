/*
 * Converts cell values to long numbers by overriding ValueConverter's per-type hooks. Strings that
 * fail to parse fall back to the base class handling.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongConverter extends ValueConverter {
    
    @Override
    public Object fromDate(Date d) {
        return d != null ? d.getTime() : 0L;
    }

    @Override
    public Object fromInteger(Integer d) {
        return d.longValue();
    }

    @Override
    public Object fromLong(Long d) {
        return d;
    }

    @Override
    public Object fromBoolean(Boolean d) {
        // Null and false give 0, and true gives 1, as Integer values.
        return (d != null && d.booleanValue()) ? 1 : 0;
    }

    @Override
    public Object fromDouble(Double d) {
        // longValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return d.longValue();
    }

    @Override
    public Object fromString(String s) {
        if(Strings.isNullOrEmpty(s)) {
            return 0;
        }
        Long value = null;
        try {
            // Accepts only integer text, so "42" gives 42, while "4.2" throws and is handed to
            // ValueConverter.fromString.
            value = Long.parseLong(s);
            return value;
        } catch(Exception e) {
            return super.fromString(s);
        }
    }

    @Override
    public Object fromDecimal(BigDecimal d) {
        return d.longValue();
    }
}
