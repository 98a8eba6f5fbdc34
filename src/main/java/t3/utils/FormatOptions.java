package t3.utils;

/**
 * How a value serializer writes a value. Serializers compare the option by identity, so it is an
 * enum: NONE writes the plain value, SORT_CLAUSE writes documents inline as sort specifications,
 * FIELD_VALUE_ONLY writes only a field's value and FIELD_WITH_FULL_PATHNAME writes the field's full
 * path before its value.
 */
public enum FormatOptions
{
	NONE,
	SORT_CLAUSE,
	FIELD_VALUE_ONLY,
	FIELD_WITH_FULL_PATHNAME
}
