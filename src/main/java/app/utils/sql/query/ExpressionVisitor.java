package app.utils.sql.query;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import app.utils.uuid.DocumentConverter;
import t3.utils.sql.json.parser.JsonParser2;
import t3.utils.sql.query.grammar.AndContext;
import t3.utils.sql.query.grammar.BetweenContext;
import t3.utils.sql.query.grammar.BindParamContext;
import t3.utils.sql.query.grammar.CaseContext;
import t3.utils.sql.query.grammar.CollateContext;
import t3.utils.sql.query.grammar.ComparisonContext;
import t3.utils.sql.query.grammar.ConnectionEntry;
import t3.utils.sql.query.grammar.ConnectionHighlighter;
import t3.utils.sql.query.grammar.EqualityContext;
import t3.utils.sql.query.grammar.ExprListContext;
import t3.utils.sql.query.grammar.FunctionContext;
import t3.utils.sql.query.grammar.IdentifierContext;
import t3.utils.sql.query.grammar.IsContext;
import t3.utils.sql.query.grammar.LikeContext;
import t3.utils.sql.query.grammar.LiteralContext;
import t3.utils.sql.query.grammar.OperationContext;
import t3.utils.sql.query.grammar.OrContext;
import t3.utils.sql.query.grammar.ParenContext;
import t3.utils.sql.query.grammar.QualifiedNameContext;
import t3.utils.sql.query.grammar.RaiseContext;
import t3.utils.sql.query.grammar.ReadOnlyCheck;
import t3.utils.sql.query.grammar.SelectContext;
import t3.utils.sql.query.grammar.UnaryContext;
import t3.utils.parsing.JsonParseException;
import t3.utils.BinaryTypeNames;
import t3.utils.DoubleMath;

public class ExpressionVisitor extends AbstractExprVisitor
{
	/**
	 * Maps SQL comparison operators to MongoDB query operators; both spellings of equality and
	 * inequality share one target.
	 */
	private static final ImmutableMap OPERATOR_TO_MONGO = new ImmutableMap.Builder()
		.put("=", "$eq")
		.put("==", "$eq")
		.put("!=", "$ne")
		.put("<>", "$ne")
		.put("<", "$lt")
		.put("<=", "$lte")
		.put(">", "$gt")
		.put(">=", "$gte")
		.build();

	/**
	 * Mirror images used when the operands of a comparison are swapped, e.g. 5 < x becomes x $gt
	 * 5; equality and inequality stay unchanged.
	 */
	private static final ImmutableMap REVERSED_OPERATORS = new ImmutableMap.Builder()
		.put("$eq", "$eq")
		.put("$ne", "$ne")
		.put("$lt", "$gt")
		.put("$gte", "$lte")
		.put("$gt", "$lt")
		.put("$lte", "$gte")
		.build();

	ExpressionVisitor(String query)
	{
		super(query);
	}

	public Expr visitIsExpr(IsContext ctx)
	{
		// IS with neither NOT nor NULL compares with $eq against null; any other form uses $ne.
		if (ctx.notKeyword() == null && ctx.nullKeyword() == null)
			return buildComparison(ctx, ctx.getExpr(), "$eq", null);
		else
			return buildComparison(ctx, ctx.getExpr(), "$ne", null);
	}

	public Expr visitCaseExpr(CaseContext ctx)
	{
		throw new ExpressionException(this, ctx, "CASE statements are not supported");
	}


	public Expr visitUnaryExpr(UnaryContext ctx)
	{
		Expr operand = (Expr) visit(ctx.getExpr());
		if (ctx.getOperator() != null)
		{
			String text = ctx.getOperator().getText();
			// A sign operator is accepted only on numeric constants and folds into a constant,
			// e.g. -3 becomes the constant -3; anywhere else it is an error.
			if ((operand.getValue() instanceof Number))
			{
				if ("+".equals(text))
					return operand;
				else if ("-".equals(text))
					return ConstantExpr.of(DoubleMath.negate((Number) operand.getValue()));
			}
			throw new ExpressionException(this, ctx, "Operator '" + text + "' is not supported in this context");
		}
		else
		{
			if (ctx.notKeyword() != null)
				return OpExpr.create("$not", operand);
			throw new ExpressionException(this, ctx, "Unknown unary operator");
		}
	}

	public Expr visitAndExpr(AndContext ctx)
	{
		List operands = ctx.getExprs().stream().map(this::visit).collect(Collectors.toList());
		return OpExpr.create("$and", new ExprList(operands));
	}

	public Expr visitComparisonExpr(ComparisonContext ctx)
	{
		// The operator is read from the second child, so the grammar must put it between the two
		// operands; an unknown symbol maps to null.
		String operator = (String) OPERATOR_TO_MONGO.get(ctx.getChild(1).getText());
		return buildComparison(ctx, ctx.operand(0), operator, ctx.operand(1));
	}

	public Expr visitLikeExpr(LikeContext ctx)
	{
		Expr patternExpr = (Expr) visit(ctx.operand(1));
		if (!(patternExpr instanceof StringExpr))
			throw new ExpressionException(this, ctx.operand(1), "Only string literals are supported for LIKE/REGEXP/MATCH expressions");
		String patternText = ((StringExpr) patternExpr).getString();
		// The escape string is read only when an ESCAPE keyword is present; it must also be a
		// string literal.
		Expr escapeExpr = ctx.escapeKeyword() != null ? (Expr) visit(ctx.operand(2)) : null;
		if (escapeExpr != null && !(escapeExpr instanceof StringExpr))
			throw new ExpressionException(this, ctx.operand(2), "Only string literals are supported for ESCAPE expressions");
		String escape = escapeExpr != null ? ((StringExpr) escapeExpr).getString() : null;
		try
		{
			LikePattern pattern;
			if (ctx.likeKeyword() != null)
				pattern = LikePattern.likePattern(patternText, escape);
			else if (ctx.matchKeyword() != null)
				throw new ExpressionException(this, ctx, "MATCH expression is not supported");
			else if (ctx.regexpKeyword() != null)
				pattern = LikePattern.regexpPattern(patternText, escape);
			else if (ctx.globKeyword() != null)
				pattern = LikePattern.globPattern(patternText, escape);
			else
				throw new ExpressionException(this, ctx, "Expression is not supported");
			// NOT LIKE wraps the pattern in $not rather than negating the whole comparison.
			if (ctx.notKeyword() != null)
				return OpExpr.create((Expr) visit(ctx.operand(0)), OpExpr.create("$not", pattern));
			else
				return OpExpr.create((Expr) visit(ctx.operand(0)), pattern);
		}
		catch (Exception e)
		{
			throw wrapError(ctx, e);
		}
	}

	public Expr visitEqualityExpr(EqualityContext ctx)
	{
		return buildComparison(ctx, ctx.operand(0), ctx.notKeyword() != null ? "$ne" : "$eq", ctx.operand(1));
	}

	public Expr visitParenExpr(ParenContext ctx)
	{
		return (Expr) visit(ctx.getExpr());
	}

	public Expr visitBindParam(BindParamContext ctx)
	{
		throw new ExpressionException(this, ctx, "BIND_PARAM clause is not supported");
	}

	public Expr visitOperation(OperationContext ctx)
	{
		throw new ExpressionException(this, ctx, "OPERATION clause is not supported for operator '" + ctx.getChild(1) + "'");
	}

	public Expr visitBetweenExpr(BetweenContext ctx)
	{
		try
		{
			boolean caseInsensitive = false;
			// Case-insensitive matching applies only when this visitor is a CopyJob; otherwise it
			// stays false.
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			BetweenExpr between = new BetweenExpr((Expr) visit(ctx.operand(0)), (Expr) visit(ctx.operand(1)), (Expr) visit(ctx.operand(2)), caseInsensitive);
			return ctx.notKeyword() != null ? between.negated() : between;
		}
		catch (Exception e)
		{
			throw wrapError(ctx, e);
		}
	}

	public Expr visitSelectExpr(SelectContext ctx)
	{
		throw new ExpressionException(this, ctx, "Nested SELECT statements are not supported");
	}

	public Expr visitFunctionCall(FunctionContext ctx)
	{
		if (ctx.distinctKeyword() != null)
			throw new ExpressionException(this, ctx, "DISTINCT clause is not supported in functions");
		Expr args;
		// With no argument list and four children the call is treated as f(*) and given a single
		// star argument; f() gets null arguments.
		if (ctx.getArgs() == null && ctx.getChildCount() == 4)
			args = new ExprList(Collections.singleton(new StarExpr()));
		else if (ctx.getArgs() != null)
			args = ((Expr) visit(ctx.getArgs()));
		else
			args = null;
		return buildFunction((ScopedPropertyStore) visit(ctx.getName()), args);
	}


	protected Expr buildFunction(ScopedPropertyStore name, Expr args) {

			return ConnectionPanel.create(name, args);
		}

	public Expr visitCollateExpr(CollateContext ctx)
	{
		throw new ExpressionException(this, ctx, "COLLATE clause is not supported");
	}

	public Expr visitRaiseExpr(RaiseContext ctx)
	{
		throw new ExpressionException(this, ctx, "RAISE statements are not supported");
	}

	public Expr visitInExpr(ReadOnlyCheck ctx)
	{
		if (ctx.getValues() == null)
			throw new ExpressionException(this, ctx, "expected expression list");
		try
		{
			boolean caseInsensitive = false;
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			InListExpr inList = new InListExpr((Expr) visit(ctx.getExpr()), (Expr) visit(ctx.getValues()), caseInsensitive);
			return ctx.notKeyword() != null ? OpExpr.create("$not", inList) : inList;
		}
		catch (Exception e)
		{
			throw wrapError(ctx, e);
		}
	}

	public Expr visitLiteral(LiteralContext ctx)
	{
		ConnectionEntry entry = ctx.getEntry();
		if (entry.numericLiteral() != null)
			return ConstantExpr.of(BinaryTypeNames.parse(entry.getText()));
		else if (entry.stringLiteral() != null)
		{
			String text = ctx.getText();
			String value;
			// Only values enclosed in matching single or double quotes are unquoted; a doubled
			// quote inside becomes a single one, e.g. 'it''s' gives it's. Anything else yields a
			// null expression.
			if (text.length() >= 2)
				if (text.startsWith("'") && text.endsWith("'"))
					value = text.substring(1, text.length() - 1).replace("''", "'");
				else if (text.startsWith("\"") && text.endsWith("\""))
					value = text.substring(1, text.length() - 1).replace("\"\"", "\"");
				else
					value = null;
			else
				value = null;
			return value != null ? ConstantExpr.of(value) : null;
		}
		else if (entry.nullLiteral() != null)
			return NullLiteral.VALUE;
		else if (entry.dateLiteral() != null)
			return ByteLengthWeigher.weigh(null);
		else if (entry.timeLiteral() != null)
			return ByteLengthWeigher.weigh(null);
		else if (entry.timestampLiteral() != null)
			return ByteLengthWeigher.weigh(null);
		else if (entry.blobLiteral() != null)
			throw new ExpressionException(this, ctx, "BLOB literal is not supported");
		else if (entry.booleanLiteral() != null)
			return ConstantExpr.of(Boolean.parseBoolean(entry.getText()));
		else if (entry.jsonLiteral() != null)
		{
			Document document;
			try
			{
				// JSON literals become BSON Documents; a parse error is reported against this
				// literal.
				document = DocumentConverter.toDocument(new JsonParser2().parse(entry.getText(), false));
			}
			catch (JsonParseException ex)
			{
				throw wrapError(ctx, ex);
			}
			return ConstantExpr.of(document);
		}
		else
			throw new ExpressionException(this, ctx, "Unsupported literal");
	}

	public Expr visitOrExpr(OrContext ctx)
	{
		List operands = ctx.getExprs().stream().map(this::visit).collect(Collectors.toList());
		return OpExpr.create("$or", new ExprList(operands));
	}

	public Expr visitIdentifier(IdentifierContext ctx)
	{
		if (ctx.keyword() != null)
		{
			String keyword = ctx.keyword().getText().toUpperCase();
			// Bare keywords are refused as names; the message points to bracket or backtick
			// quoting.
			throw new IdentifierException(query, ctx, "SQL keyword '" + keyword + "' may not be used as an identifier, but you may use [" + keyword + "] or `" + keyword + "` instead");
		}
		return new ScopedPropertyStore(ctx.identifier().getText());
	}

	public Expr visitQuotedIdentifier(ConnectionHighlighter ctx)
	{
		if (ctx.keyword() != null)
		{
			String keyword = ctx.keyword().getText().toUpperCase();
			throw new IdentifierException(query, ctx, "SQL keyword '" + keyword + "' may not be used as an identifier, but you may use [" + keyword + "] or `" + keyword + "` instead");
		}
		return new ScopedPropertyStore(ctx.identifier().getText());
	}

	public Expr visitQualifiedName(QualifiedNameContext ctx)
	{
		// Each part goes through visitIdentifier, so a keyword in any part is rejected before the
		// parts are joined with dots.
		return new ScopedPropertyStore((String.join(".", ctx.nameParts().identifiers().stream()
			.map(part -> ((ScopedPropertyStore) visitIdentifier(part)).getName())
			.collect(Collectors.toList()))));
	}

	public Expr visitExprList(ExprListContext ctx)
	{
		// A single-element list is unwrapped, so (x) and x give the same expression.
		if (ctx.getExprs().size() == 1)
			return (Expr) visit(ctx.operand(0));
		return new ExprList((Collection) ctx.getExprs().stream().map(this::visit).collect(Collectors.toList()));
	}



		/* Utility functions. */

	private Expr buildComparison(ParserRuleContext context, ParseTree left, String operator, ParseTree right)
	{
		Expr leftExpr = (Expr) visit(left);
		Expr rightExpr = (right != null) ? (Expr) visit(right) : null;
		// A constant on the left is moved to the right and the operator mirrored, so the field
		// always comes first, e.g. 3 >= a becomes a $lte 3.
		if (Expr.isConstant(rightExpr) && !Expr.isConstant(leftExpr))
		{
			Expr swapped;
			swapped = rightExpr;
			rightExpr = leftExpr;
			leftExpr = swapped;
			operator = (String) REVERSED_OPERATORS.get(operator);
		}
		// The right side must be a usable operand after any swap; a null right side is checked
		// here as well.
		if (!Expr.isOperand(rightExpr))
			throw new ExpressionException(this, context, "Unsupported operator argument: " + rightExpr);
		try
		{
			boolean caseInsensitive = false;
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			return OpExpr.create(leftExpr, operator, rightExpr, caseInsensitive);
		}
		catch (Exception e)
		{
			throw wrapError(context, e);
		}
	}

	@Override
	public Object visitIdentifierNode(IdentifierContext ctx)
	{
		return visitIdentifier(ctx);
	}

	@Override
	public Object visitQuotedIdentifierNode(ConnectionHighlighter ctx)
	{
		return visitQuotedIdentifier(ctx);
	}

	@Override
	public Object visitOrNode(OrContext ctx)
	{
		return visitOrExpr(ctx);
	}

	@Override
	public Object visitLiteralNode(LiteralContext ctx)
	{
		return visitLiteral(ctx);
	}

	@Override
	public Object visitInNode(ReadOnlyCheck ctx)
	{
		return visitInExpr(ctx);
	}

	@Override
	public Object visitRaiseNode(RaiseContext ctx)
	{
		return visitRaiseExpr(ctx);
	}

	@Override
	public Object visitCollateNode(CollateContext ctx)
	{
		return visitCollateExpr(ctx);
	}

	@Override
	public Object visitFunctionNode(FunctionContext ctx)
	{
		return visitFunctionCall(ctx);
	}

	@Override
	public Object visitSelectNode(SelectContext ctx)
	{
		return visitSelectExpr(ctx);
	}

	@Override
	public Object visitBetweenNode(BetweenContext ctx)
	{
		return visitBetweenExpr(ctx);
	}

	@Override
	public Object visitOperationNode(OperationContext ctx)
	{
		return visitOperation(ctx);
	}

	@Override
	public Object visitBindParamNode(BindParamContext ctx)
	{
		return visitBindParam(ctx);
	}

	@Override
	public Object visitParenNode(ParenContext ctx)
	{
		return visitParenExpr(ctx);
	}

	@Override
	public Object visitEqualityNode(EqualityContext ctx)
	{
		return visitEqualityExpr(ctx);
	}

	@Override
	public Object visitLikeNode(LikeContext ctx)
	{
		return visitLikeExpr(ctx);
	}

	@Override
	public Object visitComparisonNode(ComparisonContext ctx)
	{
		return visitComparisonExpr(ctx);
	}

	@Override
	public Object visitAndNode(AndContext ctx)
	{
		return visitAndExpr(ctx);
	}

	@Override
	public Object visitUnaryNode(UnaryContext ctx)
	{
		return visitUnaryExpr(ctx);
	}

	@Override
	public Object visitCaseNode(CaseContext ctx)
	{
		return visitCaseExpr(ctx);
	}

	@Override
	public Object visitIsNode(IsContext ctx)
	{
		return visitIsExpr(ctx);
	}


	@Override
	public Object visitQualifiedNode(QualifiedNameContext ctx)
	{
		return visitQualifiedName(ctx);
	}

	@Override
	public Object visitExprListNode(ExprListContext ctx)
	{
		return visitExprList(ctx);
	}
}
