/*
 * String constants naming the kinds a completion item can have, from language symbols to database,
 * collection, cursor and query-operator kinds. Code in this package often compares against the
 * literal strings instead of these constants: DatabaseCompletionSource uses "database-name" and
 * "collection-name", and ModeFilter uses "field-key" and the three query-operator labels, so
 * changing a value here does not change those checks.
 */
package t3.utils.completion;

import java.util.Arrays;
import java.util.List;

public interface CompletionKinds {
	public static final String KIND_UNKNOWN = "unknown";

	public static final String KIND_WARNING = "warning";

	public static final String KIND_KEYWORD = "keyword";

	public static final String KIND_VAR = "var";

	public static final String KIND_LOCAL_VAR = "local var";

	public static final String KIND_LET = "let";

	public static final String KIND_CONST = "const";

	public static final String KIND_FUNCTION = "function";

	public static final String KIND_LOCAL_FUNCTION = "local function";

	public static final String KIND_METHOD = "method";

	public static final String KIND_OBJECT = "object";

	public static final String KIND_GETTER = "getter";

	public static final String KIND_SETTER = "setter";

	public static final String KIND_PROPERTY = "property";

	public static final String KIND_CONSTRUCTOR = "constructor";

	public static final String KIND_CALL = "call";

	public static final String KIND_CONSTRUCT = "construct";

	public static final String KIND_PARAMETER = "parameter";

	public static final String KIND_TYPE_PARAMETER = "type parameter";

	public static final String KIND_PRIMITIVE_TYPE = "primitive type";

	public static final String KIND_LABEL = "label";

	public static final String KIND_ALIAS = "alias";

	public static final String KIND_DIRECTORY = "directory";

	public static final String KIND_EXTERNAL_MODULE_NAME = "external module name";

	public static final String KIND_SCRIPT = "script";

	public static final String KIND_MODULE = "module";

	public static final String KIND_CLASS = "class";

	public static final String KIND_LOCAL_CLASS = "local class";

	public static final String KIND_INTERFACE = "interface";

	public static final String KIND_TYPE = "type";

	public static final String KIND_ENUM = "enum";

	public static final String KIND_ENUM_MEMBER = "enum member";

	public static final String KIND_INDEX = "index";

	/**
	 * Unlike its neighbours, this name has no KIND_ prefix, and its value differs from
	 * KIND_DATABASE_NAME.
	 */
	public static final String DATABASE = "database";

	public static final String KIND_DATABASE_NAME = "database-name";

	public static final String KIND_COLLECTION = "collection";

	public static final String KIND_COLLECTION_NAME = "collection-name";

	public static final String KIND_QUERY_CURSOR = "query-cursor";

	public static final String KIND_COMMAND_CURSOR = "command-cursor";

	public static final String KIND_OPERATOR = "operator";

	/**
	 * ModeFilter checks this category and the next two for the Find, Projection and Sort modes.
	 */
	public static final String KIND_FIND_QUERY_OPERATOR = "find-query-operator";

	public static final String KIND_PROJECTION_QUERY_OPERATOR = "projection-query-operator";

	public static final String KIND_SORT_QUERY_OPERATOR = "sort-query-operator";

	/**
	 * Items of this type pass ModeFilter in every mode.
	 */
	public static final String KIND_FIELD_KEY = "field-key";

	public static final String KIND_FIELD_REFERENCE = "field-reference";

	public static final String KIND_SHELL_HELPER = "shell-helper";

	public static final String KIND_HASHTAG = "hashtag";

	/**
	 * Kinds that CompletionResolver treats as callables: it loads their details and appends
	 * parentheses. The list repeats the literal values of KIND_LOCAL_FUNCTION, KIND_FUNCTION and
	 * KIND_METHOD instead of referring to them, so editing those constants leaves it unchanged;
	 * Arrays.asList gives a fixed-size list.
	 */
	public static final List CALLABLE_KINDS = Arrays.asList(new String[] { "local function", "function", "method" });

	public static final String KIND_COLLECTION_TIMESERIES_NAME = "collection-timeseries-name";
}
