package t3.utils.bson.json.parser;

import t3.utils.mongo.json.parser.JsonParser2;

/**
 * Parses the JSON text of a query filter (a saved filter query, a resume condition such as
 * <code>{ $gt : 42 }</code>) in the shell's extended syntax. It is the project's JSON parser under
 * the name the query callers use; {@link #parse(String, boolean)} gives the filter's field tree.
 */
public class JsonQueryParser extends JsonParser2 {
}
