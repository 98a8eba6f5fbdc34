package t3.utils.sql.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.Document;

import app.utils.connman.Connection2;
import t3.utils.parse.SyntaxException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.PagedQuery;
import t3.utils.sql.parser.SqlTokens.Kind;
import t3.utils.sql.parser.SqlTokens.Token;

/**
 * One parsed SELECT and its MongoDB form:
 * {@code SELECT [DISTINCT] * | item, ... FROM collection [WHERE condition] [GROUP BY field, ...]
 * [ORDER BY field [ASC|DESC], ...] [LIMIT n [OFFSET m] | LIMIT m, n]}, where an item is a field or
 * COUNT/SUM/AVG/MIN/MAX, each with an optional AS alias. A plain select becomes a find; grouping,
 * aggregates or DISTINCT make it an aggregation pipeline.
 */
public final class SqlStatement {

    private static final List<String> AGGREGATES = List.of("COUNT", "SUM", "AVG", "MIN", "MAX");

    private final String text;
    private final List<Token> tokens;
    private int pos;

    private boolean distinct;
    /** Output name to field (plain column) or to an accumulator document (aggregate). */
    private final Map<String, Object> columns = new LinkedHashMap<>();
    private boolean aggregates;
    private String collection;
    private Document filter = new Document();
    private final List<String> groupBy = new ArrayList<>();
    private final Document sort = new Document();
    private Integer limit;
    private Integer skip;

    private SqlStatement(String text, List<Token> tokens) {
        this.text = text;
        this.tokens = tokens;
    }

    static SqlStatement parse(String script, int start, int end) throws SyntaxException {
        SqlStatement statement = new SqlStatement(script.substring(start, end).trim(), SqlTokens.tokenize(script, start, end));
        statement.parseSelect();
        return statement;
    }

    /** The statement's own text, without the separating semicolon. */
    public String getText() {
        return text;
    }

    /** The collection named after FROM. */
    public String getCollection() {
        return collection;
    }

    /** Whether the statement needs an aggregation pipeline rather than a find. */
    public boolean isAggregate() {
        return aggregates || distinct || !groupBy.isEmpty();
    }

    /** The query that runs this statement on the database. */
    public PagedQuery toQuery(Connection2 connection, String database) {
        if (!isAggregate()) {
            Document projection = new Document();
            columns.forEach((name, field) -> projection.append((String) field, 1));
            FindQuery find = FindQuery.create(connection, database, collection)
                    .withFilter(filter, projection.isEmpty() ? null : projection);
            if (!sort.isEmpty()) {
                find.withSort(sort);
            }
            if (skip != null) {
                find.withSkip(skip);
            }
            if (limit != null) {
                find.limit(limit);
            }
            return find;
        }
        List<Document> pipeline = new ArrayList<>();
        if (!filter.isEmpty()) {
            pipeline.add(new Document("$match", filter));
        }
        if (aggregates || !groupBy.isEmpty() || distinct) {
            Document id = new Document();
            List<String> keys = !groupBy.isEmpty() ? groupBy : plainColumnFields();
            for (String key : keys) {
                id.append(key.replace('.', '_'), "$" + key);
            }
            Document group = new Document("_id", id.isEmpty() ? null : id);
            Document project = new Document("_id", 0);
            columns.forEach((name, value) -> {
                if (value instanceof Document) {
                    group.append(name, value);
                    project.append(name, "$" + name);
                } else {
                    project.append(name, "$_id." + ((String) value).replace('.', '_'));
                }
            });
            pipeline.add(new Document("$group", group));
            pipeline.add(new Document("$project", project));
        }
        if (!sort.isEmpty()) {
            pipeline.add(new Document("$sort", sort));
        }
        if (skip != null) {
            pipeline.add(new Document("$skip", skip));
        }
        if (limit != null) {
            pipeline.add(new Document("$limit", limit));
        }
        AggregateQuery aggregate = AggregateQuery.create(database, collection, pipeline, null);
        aggregate.setConnection(connection);
        return aggregate;
    }

    private List<String> plainColumnFields() {
        List<String> fields = new ArrayList<>();
        columns.values().forEach(v -> {
            if (v instanceof String) {
                fields.add((String) v);
            }
        });
        return fields;
    }

    // ------------------------------------------------------------------ parsing

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        return tokens.get(pos++);
    }

    private boolean accept(String keyword) {
        if (peek().is(keyword)) {
            pos++;
            return true;
        }
        return false;
    }

    private boolean acceptSymbol(String symbol) {
        if (peek().isSymbol(symbol)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) throws SyntaxException {
        if (!accept(keyword)) {
            throw error("Expected " + keyword);
        }
    }

    private void expectSymbol(String symbol) throws SyntaxException {
        if (!acceptSymbol(symbol)) {
            throw error("Expected '" + symbol + "'");
        }
    }

    private SyntaxException error(String message) {
        Token t = peek();
        return new SyntaxException(message + (t.kind == Kind.END ? " at end of statement" : " at '" + t.text + "'"), t.offset);
    }

    private void parseSelect() throws SyntaxException {
        if (!peek().is("SELECT")) {
            throw error("Only SELECT statements can be run; expected SELECT");
        }
        pos++;
        distinct = accept("DISTINCT");
        if (!acceptSymbol("*")) {
            do {
                parseColumn();
            } while (acceptSymbol(","));
        }
        expect("FROM");
        collection = parseName();
        if (accept("WHERE")) {
            filter = parseOr();
        }
        if (accept("GROUP")) {
            expect("BY");
            do {
                groupBy.add(parseName());
            } while (acceptSymbol(","));
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                String field = parseName();
                int direction = accept("DESC") ? -1 : 1;
                if (direction == 1) {
                    accept("ASC");
                }
                sort.append(field, direction);
            } while (acceptSymbol(","));
        }
        if (accept("LIMIT")) {
            int first = parseCount();
            if (acceptSymbol(",")) {
                skip = first;
                limit = parseCount();
            } else {
                limit = first;
                if (accept("OFFSET")) {
                    skip = parseCount();
                }
            }
        }
        if (peek().kind != Kind.END) {
            throw error("Unexpected text");
        }
        if (distinct && aggregates) {
            throw error("DISTINCT with aggregate functions is not supported");
        }
    }

    private void parseColumn() throws SyntaxException {
        Token t = peek();
        if (t.kind == Kind.WORD && AGGREGATES.contains(SqlTokens.upper(t.text)) && tokens.get(pos + 1).isSymbol("(")) {
            String function = SqlTokens.upper(next().text);
            expectSymbol("(");
            Object argument;
            if (acceptSymbol("*")) {
                if (!function.equals("COUNT")) {
                    throw error(function + "(*) is not allowed");
                }
                argument = null;
            } else {
                argument = "$" + parseName();
            }
            expectSymbol(")");
            Document accumulator = function.equals("COUNT")
                    ? new Document("$sum", argument == null ? 1
                            : new Document("$cond", List.of(new Document("$ifNull", List.of(argument, false)), 1, 0)))
                    : new Document("$" + function.toLowerCase(), argument);
            String name = accept("AS") ? parseName() : function.toLowerCase();
            columns.put(name, accumulator);
            aggregates = true;
        } else {
            String field = parseName();
            String name = accept("AS") ? parseName() : field;
            columns.put(name, field);
        }
    }

    /** A field or collection name, dotted parts joined; quoted names keep their text. */
    private String parseName() throws SyntaxException {
        StringBuilder name = new StringBuilder(parseNamePart());
        while (acceptSymbol(".")) {
            name.append('.').append(parseNamePart());
        }
        return name.toString();
    }

    private String parseNamePart() throws SyntaxException {
        Token t = peek();
        if (t.kind == Kind.NAME || t.kind == Kind.WORD && !SqlNames.KEYWORDS.contains(SqlTokens.upper(t.text))) {
            pos++;
            return t.text;
        }
        throw error("Expected a name");
    }

    private int parseCount() throws SyntaxException {
        Token t = peek();
        if (t.kind == Kind.NUMBER && t.text.matches("\\d+")) {
            pos++;
            return Integer.parseInt(t.text);
        }
        throw error("Expected a whole number");
    }

    private Document parseOr() throws SyntaxException {
        List<Document> parts = new ArrayList<>();
        parts.add(parseAnd());
        while (accept("OR")) {
            parts.add(parseAnd());
        }
        return parts.size() == 1 ? parts.get(0) : new Document("$or", parts);
    }

    private Document parseAnd() throws SyntaxException {
        List<Document> parts = new ArrayList<>();
        parts.add(parseNot());
        while (accept("AND")) {
            parts.add(parseNot());
        }
        return parts.size() == 1 ? parts.get(0) : new Document("$and", parts);
    }

    private Document parseNot() throws SyntaxException {
        if (accept("NOT")) {
            return new Document("$nor", List.of(parseNot()));
        }
        if (acceptSymbol("(")) {
            Document inner = parseOr();
            expectSymbol(")");
            return inner;
        }
        return parsePredicate();
    }

    private Document parsePredicate() throws SyntaxException {
        String field = parseName();
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            return new Document(field, not ? new Document("$ne", null) : null);
        }
        boolean not = accept("NOT");
        if (accept("IN")) {
            expectSymbol("(");
            List<Object> values = new ArrayList<>();
            do {
                values.add(parseValue());
            } while (acceptSymbol(","));
            expectSymbol(")");
            return new Document(field, new Document(not ? "$nin" : "$in", values));
        }
        if (accept("LIKE")) {
            Token t = peek();
            if (t.kind != Kind.STRING) {
                throw error("LIKE needs a string pattern");
            }
            pos++;
            Pattern pattern = likePattern(t.text);
            return new Document(field, not ? new Document("$not", pattern) : pattern);
        }
        if (accept("BETWEEN")) {
            Object low = parseValue();
            expect("AND");
            Object high = parseValue();
            Document range = new Document(field, new Document("$gte", low).append("$lte", high));
            return not ? new Document("$nor", List.of(range)) : range;
        }
        if (not) {
            throw error("Expected IN, LIKE or BETWEEN after NOT");
        }
        Token op = next();
        if (op.kind != Kind.SYMBOL) {
            pos--;
            throw error("Expected a comparison");
        }
        Object value = parseValue();
        switch (op.text) {
            case "=":
            case "==":
                return new Document(field, value);
            case "<>":
            case "!=":
                return new Document(field, new Document("$ne", value));
            case "<":
                return new Document(field, new Document("$lt", value));
            case "<=":
                return new Document(field, new Document("$lte", value));
            case ">":
                return new Document(field, new Document("$gt", value));
            case ">=":
                return new Document(field, new Document("$gte", value));
            default:
                pos--;
                throw error("Expected a comparison");
        }
    }

    private Object parseValue() throws SyntaxException {
        boolean negative = acceptSymbol("-");
        Token t = next();
        switch (t.kind) {
            case NUMBER:
                String number = negative ? "-" + t.text : t.text;
                if (number.matches("-?\\d+")) {
                    long value = Long.parseLong(number);
                    return value == (int) value ? (Object) (int) value : (Object) value;
                }
                return Double.parseDouble(number);
            case STRING:
                if (!negative) {
                    return t.text;
                }
                break;
            case WORD:
                if (!negative && t.is("TRUE")) {
                    return true;
                }
                if (!negative && t.is("FALSE")) {
                    return false;
                }
                if (!negative && t.is("NULL")) {
                    return null;
                }
                break;
            default:
                break;
        }
        pos--;
        throw error("Expected a value");
    }

    /** SQL LIKE to an anchored regular expression: % is any run, _ any one character. */
    static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder("^");
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.append('$').toString(), Pattern.DOTALL);
    }
}
