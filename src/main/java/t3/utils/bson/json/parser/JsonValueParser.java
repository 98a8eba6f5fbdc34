package t3.utils.bson.json.parser;

import t3.utils.mongo.json.parser.JsonParser2;

/**
 * Parses a JSON value in the shell's extended syntax, such as the condition
 * <code>{ $gt : lastValue }</code> an incremental SQL migration resumes from. It is the
 * project's JSON parser under the name the migration uses; {@link #parse(String, boolean)} gives
 * the value's field tree.
 */
public class JsonValueParser extends JsonParser2 {
}
