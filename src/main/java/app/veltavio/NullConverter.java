/*
 * Discards every input. All nine hooks overridden here return null whatever argument they get,
 * null included, so any value read through this converter comes out as null.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

class NullConverter extends ValueConverter {
    @Override
    public Object fromString(String s) { return null; }

	@Override
	public Object fromBoolean(Boolean d) { return null; }

	@Override
	public Object fromBytes(byte[] c) { return null; }

	@Override
	public Object fromDate(Date d) { return null; }

	@Override
	public Object fromDouble(Double d) { return null; }

	@Override
	public Object fromInteger(Integer d) { return null; }

	@Override
	public Object fromJson(JsonElement c) { return null; }

	@Override
	public Object fromLong(Long d) { return null; }

	@Override
	public Object fromDecimal(BigDecimal d) { return null; }
}
