package app.utils.sql.query;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * A statement that cannot be turned into a MongoDB query, with the place in the SQL text it
 * concerns, so the editor can point at it. Parse errors and conversion errors share this type.
 */
public class SqlSyntaxException extends RuntimeException {
    /** Offset of the first character concerned in the SQL text, -1 when unknown. */
    private final int offset;
    private final int line;
    private final int column;

    public SqlSyntaxException(String sql, Token token, String message, Throwable cause) {
        super(message, cause);
        if (token != null) {
            // At the end of the text the EOF token has no characters of its own.
            this.offset = token.getType() == Token.EOF ? sql.length() : token.getStartIndex();
            this.line = token.getLine();
            this.column = token.getCharPositionInLine();
        } else {
            this.offset = -1;
            this.line = -1;
            this.column = -1;
        }
    }

    public SqlSyntaxException(String sql, ParserRuleContext ctx, String message) {
        this(sql, ctx != null ? ctx.getStart() : null, message, null);
    }

    public SqlSyntaxException(String sql, ParserRuleContext ctx, String message, Throwable cause) {
        this(sql, ctx != null ? ctx.getStart() : null, message, cause);
    }

    public SqlSyntaxException(BaseVisitor converter, ParserRuleContext ctx, String message) {
        this(converter.sql, ctx, message);
    }

    public int getOffset() {
        return offset;
    }

    /** The message with its line and column (both from 1), when known. */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        return line < 0 ? message : String.format("line %d:%d: %s", line, column + 1, message);
    }

    /** The message alone, without its place. */
    public String getReason() {
        return super.getMessage();
    }
}
