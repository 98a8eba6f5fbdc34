/*
 * Inspects parsed shell statements that query a database collection, db.coll.find(...) or
 * db.coll.aggregate(...) optionally followed by cursor methods, and turns find statements into
 * FindQuery objects. The static methods recognise statement shapes by walking the member-call
 * chain from the last call back towards db. The instance walks the same chain, evaluates each
 * call's argument text as JSON through its JsonParser2, and records the calls in source order in a
 * QueryBuilder. Collection and database names come from property access, index access,
 * getCollection and getSiblingDB/getSisterDB arguments.
 */
package t3.utils.shell.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.BinaryTypeNames;
import t3.utils.ConnectionEntry;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldList;
import t3.utils.parsing.JsonParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MethodCall;
import t3.utils.query.model.QueryBuilder;
import app.utils.uuid.DocumentConverter;
import t3.utils.shell.format.StatementTextFormatter;
import t3.utils.shell.grammar.parser.ScriptParser.AdditiveExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ArgumentsContext;
import t3.utils.shell.grammar.parser.ScriptParser.ArgumentsExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ExpressionSequenceContext;
import t3.utils.shell.grammar.parser.ScriptParser.IdentifierExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.IdentifierNameContext;
import t3.utils.shell.grammar.parser.ScriptParser.LiteralExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.MemberDotExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.MemberIndexExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.ScriptContext;
import t3.utils.shell.grammar.parser.ScriptParser.SingleExpressionContext;
import t3.utils.shell.grammar.parser.ScriptParser.StatementContext;
import t3.utils.mongo.json.parser.JsonParser2;

public class QueryAnalyzer {
    /**
     * Methods allowed after the collection command in a recognised chain, such as sort and limit
     * in db.c.find().sort(s).limit(5); any other name makes recognition return false.
     */
    private static final Set CURSOR_METHODS = Set.of("_addSpecial", "addOption", "batchSize", "hint", "limit", "max", "maxTimeMS", "min", "pretty", "readPref", "showDiskLoc", "skip", "snapshot", "sort", "allowDiskUse", "collation");
    /**
     * One parser per analyzer; evaluateValue and every builder made by createStatementBuilder use
     * it.
     */
    private final JsonParser2 evaluator = new JsonParser2();
    /**
     * Passed to FindQuery.build for every query this analyzer builds; nothing in this class adds
     * to it.
     */
    private Set usedNames = new HashSet();

    public static String extractTreeText(String source, ScriptContext tree) {
        String text = source;
        try {
            // An exception of any kind from the formatter falls back to the raw form of the
            // source.
            text = StatementTextFormatter.formatTree(tree);
        }
        catch (Exception e) {
            text = ConnectionEntry.toRawString(source);
        }
        return text;
    }

    public static String extractStatementText(String source, StatementContext statement, boolean ensureSingleSpace) {
        String text = source;
        try {
            // Same fallback as extractTreeText, applied to one statement.
            text = StatementTextFormatter.formatStatement(statement, ensureSingleSpace);
        }
        catch (Exception e) {
            text = ConnectionEntry.toRawString(source);
        }
        return text;
    }

    public static List collectStatements(ParserRuleContext tree) {
        ArrayList statements = new ArrayList();
        ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
        // The collector keeps only statements at nesting depth 1, in the order the walker enters
        // them.
        walker.walk(new TopLevelStatementCollector(statements), tree);
        return statements;
    }

    // Checks for db.<collection>.<commandName>(...) optionally followed by cursor methods,
    // where the collection may be reached via property, index or getCollection and the db via getSiblingDB/getSisterDB.
    public static boolean isDbCommand(String commandName, Set cursorMethods, StatementContext statement) {
        ExpressionContext mdc = statement.expression();
        if (mdc != null) {
            ExpressionSequenceContext alc = mdc.expressionSequence();
            if (alc == null) {
                return false;
            }
            List argList = alc.singleExpression();
            // Only a single call expression qualifies; 'a, db.c.find()' has two sequence items and
            // is rejected.
            if (argList.size() == 1 && (argList.get(0) instanceof ArgumentsExpressionContext)) {
                ArgumentsExpressionContext mc = (ArgumentsExpressionContext)argList.get(0);
                // Walks from the outermost call inwards. For db.users.find({}).limit(5) the first
                // pass sees 'limit', a cursor method, and moves to the find call. The second pass
                // sees 'find', matches commandName and checks the receiver db.users.
                while (mc.singleExpression() instanceof MemberDotExpressionContext) {
                    Logger.debug("aec: " + mc.getText());
                    MemberDotExpressionContext aec = (MemberDotExpressionContext)mc.singleExpression();
                    Logger.debug("mde: " + aec.getText());
                    ParseTree memberName = aec.identifierName();
                    if (memberName == null) {
                        return false;
                    }
                    // The member name must reduce to one terminal through single-child nodes; a
                    // node with several children is rejected.
                    while (memberName.getChildCount() > 0) {
                        if (memberName.getChildCount() != 1) {
                            return false;
                        }
                        memberName = memberName.getChild(0);
                    }
                    if (!(memberName instanceof TerminalNodeImpl)) {
                        return false;
                    }
                    String memberNameStr = memberName.getText();
                    if (commandName.equals(memberNameStr)) {
                        // target is the expression that must end in db: the owner of .users in
                        // db.users, of ['users'] in db['users'], or of .getCollection in
                        // db.getCollection('users').
                        SingleExpressionContext target = null;
                        SingleExpressionContext owner = aec.singleExpression();
                        if (owner instanceof MemberDotExpressionContext) {
                            MemberDotExpressionContext pae = (MemberDotExpressionContext)owner;
                            target = pae.singleExpression();
                        } else if (owner instanceof MemberIndexExpressionContext) {
                            MemberIndexExpressionContext ie = (MemberIndexExpressionContext)owner;
                            target = ie.singleExpression();
                        } else if (owner instanceof ArgumentsExpressionContext) {
                            ArgumentsExpressionContext mc3 = (ArgumentsExpressionContext)owner;
                            if (mc3.singleExpression() instanceof MemberDotExpressionContext) {
                                MemberDotExpressionContext pae = (MemberDotExpressionContext)mc3.singleExpression();
                                // Only a receiver that is a getCollection call counts; any other
                                // call leaves target null, and the statement is rejected.
                                if (pae.getText().endsWith(".getCollection")) {
                                    target = pae.singleExpression();
                                }
                            }
                        }
                        if (target == null) {
                            return false;
                        }
                        // Peels getSiblingDB/getSisterDB calls, so
                        // db.getSiblingDB('x').users.find() reaches the db identifier; any other
                        // call on the way rejects the statement.
                        while (target instanceof ArgumentsExpressionContext) {
                            ArgumentsExpressionContext mc4 = (ArgumentsExpressionContext)target;
                            if (!(mc4.singleExpression() instanceof MemberDotExpressionContext)) {
                                break;
                            }
                            MemberDotExpressionContext pae = (MemberDotExpressionContext)mc4.singleExpression();
                            String callee = pae.getText();
                            if (!callee.endsWith(".getSiblingDB") && !callee.endsWith(".getSisterDB")) {
                                return false;
                            }
                            target = pae.singleExpression();
                        }
                        if (!(target instanceof IdentifierExpressionContext)) {
                            return false;
                        }
                        IdentifierExpressionContext ne = (IdentifierExpressionContext)target;
                        // The innermost receiver must be the identifier spelled exactly db.
                        return "db".equals(ne.identifier().getText());
                    }
                    // A method that is neither the command nor in cursorMethods, such as toArray,
                    // rejects the statement.
                    if (!cursorMethods.contains(memberNameStr)) {
                        return false;
                    }
                    // A cursor method must be called on another call, so the walk can continue
                    // with that call as the next mc.
                    SingleExpressionContext next = aec.singleExpression();
                    if (!(next instanceof ArgumentsExpressionContext)) {
                        return false;
                    }
                    mc = (ArgumentsExpressionContext)next;
                }
            }
        }
        return false;
    }

    public QueryBuilderFactory createStatementBuilder(StatementContext statement) {
        // Building is deferred until create() runs, so JSON errors in arguments surface there. The
        // lambda captures this analyzer and shares its parser and usedNames.
        return () -> this.buildStatement(statement);
    }

    // Walks the method call chain from the outermost call inwards, collecting the calls
    // until the find call, whose receiver yields the collection and database names.
    private FindQuery buildStatement(StatementContext statement) throws JsonParseException {
        String dbName = null;
        String collectionName = null;
        QueryBuilder builder = new QueryBuilder();
        // Expects the shape isFindStatement accepts, one call expression; other shapes make these
        // casts throw ClassCastException.
        ArgumentsExpressionContext mc = (ArgumentsExpressionContext)statement.expression().expressionSequence().singleExpression(0);
        while (mc.singleExpression() instanceof MemberDotExpressionContext) {
            MemberDotExpressionContext aec = (MemberDotExpressionContext)mc.singleExpression();
            ParseTree mn = aec.identifierName();
            String methodName = mn.getText();
            boolean isFind = "find".equals(methodName);
            ArgumentsContext al = mc.arguments();
            // A call whose arguments context is null is not added to the builder.
            if (al != null) {
                List params = (List)al.argument().stream().map(e2 -> {
                    // Argument text is cut from the input stream between the argument's first and
                    // last token, giving its exact source text, spacing included.
                    Interval interval = new Interval(e2.singleExpression().start.getStartIndex(), e2.singleExpression().stop.getStopIndex());
                    return e2.singleExpression().start.getInputStream().getText(interval);
                }).collect(Collectors.toList());
                Logger.debug("'" + methodName + "' method argument texts: '" + params + "'");
                ArrayList<Object> paramList = new ArrayList<Object>();
                for (String param : (List<String>)params) {
                    paramList.add(this.evaluateValue(param));
                }
                Object[] paramArray = paramList.toArray();
                Logger.debug("'" + methodName + "' method argument values: '" + Arrays.toString(paramArray) + "'");
                // Inserting at 0 restores source order, because the walk starts at the last call:
                // db.c.find(q).sort(s).limit(5) is visited limit, sort, find and stored find,
                // sort, limit.
                builder.insert(0, new MethodCall(methodName, paramArray));
                if (isFind) {
                    SingleExpressionContext e = null;
                    if (aec.singleExpression() instanceof MemberDotExpressionContext) {
                        MemberDotExpressionContext oec = (MemberDotExpressionContext)aec.singleExpression();
                        IdentifierNameContext mnc = oec.identifierName();
                        if (mnc != null) {
                            // db.users.find() gives collection 'users', and e becomes db.
                            collectionName = mnc.getText();
                        }
                        e = oec.singleExpression();
                    } else if (aec.singleExpression() instanceof MemberIndexExpressionContext) {
                        MemberIndexExpressionContext ie = (MemberIndexExpressionContext)aec.singleExpression();
                        ExpressionSequenceContext ial = ie.expressionSequence();
                        if (ial != null && !ial.singleExpression().isEmpty()) {
                            SingleExpressionContext iec = ial.singleExpression(0);
                            String ieText = iec.getText();
                            Logger.debug("index argument text: '" + ieText + "', class: " + iec.getClass());
                            // A quoted literal such as 'users' is parsed and unquoted; other index
                            // expressions are evaluated as JSON values and converted to a string.
                            if (iec instanceof LiteralExpressionContext) {
                                collectionName = ConnectionEntry.unquote(BinaryTypeNames.parseLiteral(ieText));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if (iec instanceof AdditiveExpressionContext && ((AdditiveExpressionContext)iec).singleExpression().stream().anyMatch(operand -> operand instanceof LiteralExpressionContext)) {
                                    // An addition with a literal operand is wrapped in single
                                    // quotes, with inner single quotes escaped, before evaluation.
                                    ieText = "'" + ieText.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + ieText + "'.");
                                }
                                Object value = this.evaluateValue(ieText);
                                Logger.debug("Collection name: " + value);
                                collectionName = BinaryTypeNames.toStringValue(value);
                            }
                        }
                        e = ie.singleExpression();
                    } else if (aec.singleExpression() instanceof ArgumentsExpressionContext) {
                        ArgumentsExpressionContext mc3 = (ArgumentsExpressionContext)aec.singleExpression();
                        // Any call other than getCollection as the find receiver throws here
                        // rather than leaving the names null.
                        if (!(mc3.singleExpression() instanceof MemberDotExpressionContext) || !mc3.singleExpression().getText().endsWith(".getCollection")) {
                            throw new RuntimeException("expected a call to getCollection");
                        }
                        al = mc3.arguments();
                        if (al != null) {
                            // Only the first getCollection argument is read; the literal and
                            // additive cases follow the index branch above.
                            SingleExpressionContext oec3 = al.argument(0).singleExpression();
                            String arg0Text = oec3.getText();
                            Logger.debug("getCollection argument text: '" + arg0Text + "', class: " + oec3.getClass());
                            if (oec3 instanceof LiteralExpressionContext) {
                                collectionName = ConnectionEntry.unquote(BinaryTypeNames.parseLiteral(arg0Text));
                                Logger.debug("Literal expression, collection name: '" + collectionName + "'.");
                            } else {
                                if (oec3 instanceof AdditiveExpressionContext && ((AdditiveExpressionContext)oec3).singleExpression().stream().anyMatch(operand -> operand instanceof LiteralExpressionContext)) {
                                    arg0Text = "'" + arg0Text.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + arg0Text + "'.");
                                }
                                Object value = this.evaluateValue(arg0Text);
                                Logger.debug("Collection name: " + value);
                                collectionName = BinaryTypeNames.toStringValue(value);
                            }
                        }
                        e = mc3.singleExpression();
                        // Steps past '.getCollection' to its receiver, such as db in
                        // db.getCollection('u').
                        if (e instanceof MemberDotExpressionContext) {
                            e = ((MemberDotExpressionContext)e).singleExpression();
                        }
                    }
                    // A plain identifier receiver ends the walk with dbName 'db', provided the
                    // identifier text is not blank.
                    if (e instanceof IdentifierExpressionContext) {
                        IdentifierExpressionContext ne = (IdentifierExpressionContext)e;
                        if (ne.identifier() != null && !StringUtils.isBlank(ne.identifier().getText())) {
                            dbName = "db";
                        }
                        break;
                    }
                    if (e instanceof ArgumentsExpressionContext) {
                        ArgumentsExpressionContext mc4 = (ArgumentsExpressionContext)e;
                        if (mc4.singleExpression() instanceof MemberDotExpressionContext) {
                            MemberDotExpressionContext pae = (MemberDotExpressionContext)mc4.singleExpression();
                            String callee = pae.getText();
                            // Only getSiblingDB/getSisterDB may supply the database; any other
                            // call throws.
                            if (!(callee.endsWith(".getSiblingDB") || callee.endsWith(".getSisterDB"))) {
                                throw new RuntimeException("expected a call to getSiblingDB/getSisterDB");
                            }
                            al = mc4.arguments();
                            if (al != null) {
                                SingleExpressionContext oec5 = al.argument(0).singleExpression();
                                String arg0Text = oec5.getText();
                                Logger.debug("getSiblingDB argument text: '" + arg0Text + "', class: " + oec5.getClass());
                                // A literal argument such as 'shop' becomes the database name
                                // directly; other arguments are evaluated the same way as
                                // collection names.
                                if (oec5 instanceof LiteralExpressionContext) {
                                    dbName = ConnectionEntry.unquote(BinaryTypeNames.parseLiteral(arg0Text));
                                    Logger.debug("Literal expression, database name: '" + dbName + "'.");
                                    break;
                                }
                                if (oec5 instanceof AdditiveExpressionContext && ((AdditiveExpressionContext)oec5).singleExpression().stream().anyMatch(operand -> operand instanceof LiteralExpressionContext)) {
                                    arg0Text = "'" + arg0Text.replace("'", "\\'") + "'";
                                    Logger.debug("Additive expression containing literal expression, argument text now: '" + arg0Text + "'.");
                                }
                                Object value = this.evaluateValue(arg0Text);
                                Logger.debug("index value: " + value);
                                dbName = BinaryTypeNames.toStringValue(value);
                            }
                        }
                    }
                    // The find call ends the walk whether or not names were found; names not found
                    // stay null and reach FindQuery.build as null.
                    break;
                }
            }
            // Moves to the next call inwards; the loop stops once a call's callee is no longer a
            // member access.
            mc = (ArgumentsExpressionContext)aec.singleExpression();
        }
        return FindQuery.build(dbName, collectionName, builder, this.usedNames);
    }

    // Evaluates the text as the value of a JSON property and converts it to a plain value.
    public Object evaluateValue(String text) throws JsonParseException {
        // Wrapping the text as a property lets any JSON value parse. '5' becomes {result:5} and is
        // read back as a scalar; '{a:1}' comes back as a FieldList and becomes a document; '[1,2]'
        // becomes a list.
        text = "{result:" + text + "}";
        DocumentField2 field = this.evaluator.parseFields(text, false).getField("result");
        Object value = null;
        if (field instanceof FieldList) {
            value = DocumentConverter.toDocument((FieldList)field);
        } else if (field instanceof ArrayField) {
            value = DocumentConverter.toList((ArrayField)field);
        } else {
            value = field.getValue();
        }
        return value;
    }

    public static boolean isFindStatement(StatementContext statement) {
        return QueryAnalyzer.isDbCommand("find", CURSOR_METHODS, statement);
    }

    public static boolean isAggregateStatement(StatementContext statement) {
        return QueryAnalyzer.isDbCommand("aggregate", CURSOR_METHODS, statement);
    }

    /**
     * Both recognisers use CURSOR_METHODS, so a cursor statement is a find or aggregate call
     * followed only by those methods.
     */
    public static boolean isCursorStatement(StatementContext statement) {
        return QueryAnalyzer.isFindStatement(statement) || QueryAnalyzer.isAggregateStatement(statement);
    }
}
