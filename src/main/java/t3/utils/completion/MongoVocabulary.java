package t3.utils.completion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shell's names the completion engine proposes: the members of the database, collection and
 * cursor objects (with their parameters and the type they return), the top-level names, the
 * shell commands, and the query, update and aggregation operators by category.
 */
final class MongoVocabulary {

	static final String DATABASE = "database";
	static final String COLLECTION = "collection";
	static final String QUERY_CURSOR = "query-cursor";
	static final String COMMAND_CURSOR = "command-cursor";
	/** What a call returns that the engine does not follow further (a document, a number...). */
	static final String FUNCTION = "function";

	/** A method: its parameters and the type its call returns. */
	static final class Method {
		final String name;
		final List<String> parameters;
		final String returns;

		Method(String name, String returns, String... parameters) {
			this.name = name;
			this.returns = returns;
			this.parameters = List.of(parameters);
		}

		String label() {
			return name + "(" + String.join(", ", parameters) + ")";
		}
	}

	static final Map<String, Method> DATABASE_METHODS = methods(
			new Method("getCollection", COLLECTION, "name"),
			new Method("getSiblingDB", DATABASE, "name"),
			new Method("getCollectionNames", FUNCTION),
			new Method("getCollectionInfos", FUNCTION, "filter"),
			new Method("getName", FUNCTION),
			new Method("createCollection", FUNCTION, "name", "options"),
			new Method("createView", FUNCTION, "name", "source", "pipeline"),
			new Method("dropDatabase", FUNCTION),
			new Method("stats", FUNCTION),
			new Method("runCommand", FUNCTION, "command"),
			new Method("adminCommand", FUNCTION, "command"),
			new Method("aggregate", COMMAND_CURSOR, "pipeline", "options"),
			new Method("watch", COMMAND_CURSOR, "pipeline"),
			new Method("getUsers", FUNCTION),
			new Method("getUser", FUNCTION, "name"),
			new Method("createUser", FUNCTION, "user"),
			new Method("dropUser", FUNCTION, "name"),
			new Method("getRoles", FUNCTION),
			new Method("getRole", FUNCTION, "name"),
			new Method("currentOp", FUNCTION),
			new Method("killOp", FUNCTION, "opid"),
			new Method("serverStatus", FUNCTION),
			new Method("hostInfo", FUNCTION),
			new Method("version", FUNCTION),
			new Method("hello", FUNCTION),
			new Method("getProfilingStatus", FUNCTION),
			new Method("setProfilingLevel", FUNCTION, "level"),
			new Method("getMongo", FUNCTION),
			new Method("printCollectionStats", FUNCTION));

	static final Map<String, Method> COLLECTION_METHODS = methods(
			new Method("find", QUERY_CURSOR, "query", "projection"),
			new Method("findOne", FUNCTION, "query", "projection"),
			new Method("aggregate", COMMAND_CURSOR, "pipeline", "options"),
			new Method("insertOne", FUNCTION, "document"),
			new Method("insertMany", FUNCTION, "documents"),
			new Method("insert", FUNCTION, "document"),
			new Method("updateOne", FUNCTION, "filter", "update"),
			new Method("updateMany", FUNCTION, "filter", "update"),
			new Method("update", FUNCTION, "query", "update"),
			new Method("replaceOne", FUNCTION, "filter", "replacement"),
			new Method("deleteOne", FUNCTION, "filter"),
			new Method("deleteMany", FUNCTION, "filter"),
			new Method("remove", FUNCTION, "query"),
			new Method("findOneAndUpdate", FUNCTION, "filter", "update"),
			new Method("findOneAndReplace", FUNCTION, "filter", "replacement"),
			new Method("findOneAndDelete", FUNCTION, "filter"),
			new Method("countDocuments", FUNCTION, "query"),
			new Method("estimatedDocumentCount", FUNCTION),
			new Method("count", FUNCTION, "query"),
			new Method("distinct", FUNCTION, "field", "query"),
			new Method("bulkWrite", FUNCTION, "operations"),
			new Method("createIndex", FUNCTION, "keys", "options"),
			new Method("getIndexes", FUNCTION),
			new Method("dropIndex", FUNCTION, "index"),
			new Method("dropIndexes", FUNCTION),
			new Method("drop", FUNCTION),
			new Method("renameCollection", FUNCTION, "name"),
			new Method("stats", FUNCTION),
			new Method("dataSize", FUNCTION),
			new Method("storageSize", FUNCTION),
			new Method("totalIndexSize", FUNCTION),
			new Method("totalSize", FUNCTION),
			new Method("isCapped", FUNCTION),
			new Method("validate", FUNCTION),
			new Method("watch", COMMAND_CURSOR, "pipeline"),
			new Method("getName", FUNCTION),
			new Method("getFullName", FUNCTION),
			new Method("getDB", DATABASE),
			new Method("mapReduce", FUNCTION, "map", "reduce", "options"));

	static final Map<String, Method> QUERY_CURSOR_METHODS = methods(
			new Method("limit", QUERY_CURSOR, "n"),
			new Method("skip", QUERY_CURSOR, "n"),
			new Method("sort", QUERY_CURSOR, "sort"),
			new Method("projection", QUERY_CURSOR, "projection"),
			new Method("batchSize", QUERY_CURSOR, "size"),
			new Method("hint", QUERY_CURSOR, "index"),
			new Method("comment", QUERY_CURSOR, "comment"),
			new Method("maxTimeMS", QUERY_CURSOR, "ms"),
			new Method("collation", QUERY_CURSOR, "collation"),
			new Method("allowDiskUse", QUERY_CURSOR),
			new Method("noCursorTimeout", QUERY_CURSOR),
			new Method("allowPartialResults", QUERY_CURSOR),
			new Method("returnKey", QUERY_CURSOR, "enabled"),
			new Method("showRecordId", QUERY_CURSOR),
			new Method("min", QUERY_CURSOR, "index bounds"),
			new Method("max", QUERY_CURSOR, "index bounds"),
			new Method("readPref", QUERY_CURSOR, "mode"),
			new Method("pretty", QUERY_CURSOR),
			new Method("map", QUERY_CURSOR, "function"),
			new Method("explain", FUNCTION, "verbosity"),
			new Method("count", FUNCTION),
			new Method("size", FUNCTION),
			new Method("itcount", FUNCTION),
			new Method("toArray", FUNCTION),
			new Method("forEach", FUNCTION, "function"),
			new Method("hasNext", FUNCTION),
			new Method("next", FUNCTION),
			new Method("close", FUNCTION),
			new Method("isClosed", FUNCTION),
			new Method("isExhausted", FUNCTION),
			new Method("objsLeftInBatch", FUNCTION));

	static final Map<String, Method> COMMAND_CURSOR_METHODS = methods(
			new Method("batchSize", COMMAND_CURSOR, "size"),
			new Method("pretty", COMMAND_CURSOR),
			new Method("map", COMMAND_CURSOR, "function"),
			new Method("itcount", FUNCTION),
			new Method("toArray", FUNCTION),
			new Method("forEach", FUNCTION, "function"),
			new Method("hasNext", FUNCTION),
			new Method("next", FUNCTION),
			new Method("close", FUNCTION),
			new Method("isClosed", FUNCTION),
			new Method("isExhausted", FUNCTION),
			new Method("objsLeftInBatch", FUNCTION));

	/** Top-level functions of the shell: BSON value constructors and printing. */
	static final Map<String, Method> GLOBAL_FUNCTIONS = methods(
			new Method("ObjectId", FUNCTION, "hex"),
			new Method("ISODate", FUNCTION, "date"),
			new Method("NumberLong", FUNCTION, "value"),
			new Method("NumberInt", FUNCTION, "value"),
			new Method("NumberDecimal", FUNCTION, "value"),
			new Method("UUID", FUNCTION, "hex"),
			new Method("BinData", FUNCTION, "subtype", "base64"),
			new Method("Timestamp", FUNCTION, "seconds", "increment"),
			new Method("DBRef", FUNCTION, "collection", "id"),
			new Method("print", FUNCTION, "value"),
			new Method("printjson", FUNCTION, "value"),
			new Method("load", FUNCTION, "file"),
			new Method("sleep", FUNCTION, "ms"));

	/** Words that start a shell command; "show" and "use" take a word after them. */
	static final List<String> SHELL_HELPERS = List.of("show", "use", "it", "help", "exit", "cls");

	static final List<String> SHOW_TOPICS = List.of("dbs", "databases", "collections", "tables", "users", "roles",
			"profile", "log", "logs");

	static final String FIND = CompletionKinds.KIND_FIND_QUERY_OPERATOR;
	static final String PROJECTION = CompletionKinds.KIND_PROJECTION_QUERY_OPERATOR;
	static final String SORT = CompletionKinds.KIND_SORT_QUERY_OPERATOR;

	/** Operators that stand where a field name does in a query: {$or: [...]}. */
	static final List<String> QUERY_TOP_OPERATORS = List.of("$and", "$or", "$nor", "$expr", "$where", "$text",
			"$jsonSchema", "$comment");

	/** Operators that test one field's value: {age: {$gt: 20}}. */
	static final List<String> QUERY_VALUE_OPERATORS = List.of("$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in",
			"$nin", "$exists", "$type", "$regex", "$options", "$all", "$elemMatch", "$size", "$mod", "$not",
			"$geoWithin", "$geoIntersects", "$near", "$nearSphere", "$bitsAllSet", "$bitsAnySet", "$bitsAllClear",
			"$bitsAnyClear");

	static final List<String> PROJECTION_OPERATORS = List.of("$slice", "$elemMatch", "$meta");

	static final List<String> SORT_OPERATORS = List.of("$meta");

	static final List<String> UPDATE_OPERATORS = List.of("$set", "$unset", "$inc", "$mul", "$rename", "$min",
			"$max", "$currentDate", "$setOnInsert", "$push", "$pull", "$pullAll", "$addToSet", "$pop");

	static final List<String> STAGE_OPERATORS = List.of("$match", "$group", "$project", "$sort", "$limit", "$skip",
			"$unwind", "$lookup", "$addFields", "$set", "$unset", "$count", "$facet", "$bucket", "$bucketAuto",
			"$sample", "$replaceRoot", "$replaceWith", "$out", "$merge", "$sortByCount", "$graphLookup", "$geoNear",
			"$unionWith", "$redact", "$densify", "$fill", "$setWindowFields");

	static Set<String> categories(String category) {
		return Set.of(category);
	}

	private static Map<String, Method> methods(Method... methods) {
		Map<String, Method> map = new LinkedHashMap<>();
		for (Method m : methods) {
			map.put(m.name, m);
		}
		return map;
	}

	/** The members of a type; an empty map for types the engine does not know. */
	static Map<String, Method> membersOf(String type) {
		switch (type) {
			case DATABASE:
				return DATABASE_METHODS;
			case COLLECTION:
				return COLLECTION_METHODS;
			case QUERY_CURSOR:
				return QUERY_CURSOR_METHODS;
			case COMMAND_CURSOR:
				return COMMAND_CURSOR_METHODS;
			default:
				return Map.of();
		}
	}

	private MongoVocabulary() {
	}
}
