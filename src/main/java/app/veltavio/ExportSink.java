package app.veltavio;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

import com.google.gson.JsonElement;

/**
 * Keeps each value in its own type, for columns without a target type and for the UNDEFINED,
 * UNKNOWN and MIXED field types: only the types BSON has no codec for are changed (bytes become
 * Binary, BigDecimal Decimal128, JSON documents and arrays).
 */
class ExportSink extends ValueConverter {

    @Override
    public Object fromString(String s) {
        return s;
    }

    @Override
    public Object fromBoolean(Boolean b) {
        return b;
    }

    @Override
    public Object fromBytes(byte[] bytes) {
        return bytes == null ? null : new Binary(bytes);
    }

    @Override
    public Object fromDate(Date date) {
        return date;
    }

    @Override
    public Object fromDouble(Double num) {
        return num;
    }

    @Override
    public Object fromInteger(Integer num) {
        return num;
    }

    @Override
    public Object fromJson(JsonElement json) {
        return PropertyStore.toBson(json);
    }

    @Override
    public Object fromLong(Long num) {
        return num;
    }

    @Override
    public Object fromDecimal(BigDecimal num) {
        return num == null ? null : new Decimal128(num);
    }
}
