/*
 * Converts the expression parts of a parsed SQL query into Expr trees whose operators carry
 * MongoDB query names such as $eq, $and and $not. The parser's visitor callbacks near the end
 * forward each node to a typed method. That method visits its children recursively through visit
 * and combines the results with OpExpr, ExprList and the other node classes. Comparisons share
 * buildComparison, which moves a constant to the right-hand side and mirrors the operator to
 * match. Constructs with no Mongo counterpart raise ExpressionException at their node, and
 * failures while a node is being built are rethrown through wrapError with that node's context.
 */
package app.utils.sql.query;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.bson.Document;

import t3.utils.mongo.json.parser.JsonParser2;
import app.utils.sql.query.parser.SqlQueryParser.AndNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.BetweenNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.BindParamNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.CaseNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.CollateNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.ComparisonNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.LiteralContext;
import app.utils.sql.query.parser.SqlQueryParser.EqualityNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.ExprListContext;
import app.utils.sql.query.parser.SqlQueryParser.FunctionContext;
import app.utils.sql.query.parser.SqlQueryParser.FunctionNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.NameContext;
import app.utils.sql.query.parser.SqlQueryParser.IsNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.LikeNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.LiteralNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.OperationNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.OrNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.ParenNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.QualifiedNameContext;
import app.utils.sql.query.parser.SqlQueryParser.QualifiedNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.RaiseNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.InNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.SelectNodeContext;
import app.utils.sql.query.parser.SqlQueryParser.UnaryNodeContext;
import t3.utils.parsing.JsonParseException;
import t3.utils.BinaryTypeNames;
import t3.utils.DoubleMath;

public class ExpressionVisitor extends AbstractExprVisitor
{
	/**
	 * Maps the SQL comparison symbol, read as the comparison node's middle child, to its Mongo
	 * operator; the two spellings of equality share one target, as do the two spellings of
	 * inequality.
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
	 * Gives the operator to use once buildComparison swaps its operands: 5 < x becomes x > 5, so
	 * $lt maps to $gt, while $eq and $ne are symmetric and map to themselves.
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

	public Expr visitIsExpr(IsNodeContext ctx)
	{
		// With neither the NOT nor the NULL keyword present the node becomes an $eq comparison,
		// otherwise $ne; in both cases no right tree is passed, so only the left operand is
		// visited.
		if (ctx.notKeyword() == null && ctx.nullKeyword() == null)
			return buildComparison(ctx, ctx.operand(), "$eq", null);
		else
			return buildComparison(ctx, ctx.operand(), "$ne", null);
	}

	public Expr visitCaseExpr(CaseNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "CASE statements are not supported");
	}


	public Expr visitUnaryExpr(UnaryNodeContext ctx)
	{
		// The operand is visited before the operator is inspected, so an error inside it surfaces
		// first.
		Expr operand = (Expr) visit(ctx.operand());
		if (ctx.op != null)
		{
			String text = ctx.op.getText();
			// Signs are folded only into numeric constants: +5 returns the 5 constant itself and
			// -5 becomes a new constant negated through DoubleMath; a sign on a column, or any
			// other operator, falls through to the exception.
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
			// Without a symbolic operator the node must carry NOT, which wraps the operand in
			// $not.
			if (ctx.notKeyword() != null)
				return OpExpr.create("$not", operand);
			throw new ExpressionException(this, ctx, "Unknown unary operator");
		}
	}

	public Expr visitAndExpr(AndNodeContext ctx)
	{
		// All operands returned by ctx.operand() go, in source order, into one ExprList under a
		// single $and.
		List operands = ctx.operand().stream().map(this::visit).collect(Collectors.toList());
		return OpExpr.create("$and", new ExprList(operands));
	}

	public Expr visitComparisonExpr(ComparisonNodeContext ctx)
	{
		// Child 1 is the operator token between the two operands, so a >= 3 gives ">=" and
		// therefore $gte.
		String operator = (String) OPERATOR_TO_MONGO.get(ctx.getChild(1).getText());
		return buildComparison(ctx, ctx.operand(0), operator, ctx.operand(1));
	}

	public Expr visitLikeExpr(LikeNodeContext ctx)
	{
		// The pattern is visited first and must be a string literal, because its text is turned
		// into a LikePattern here rather than evaluated later.
		Expr patternExpr = (Expr) visit(ctx.operand(1));
		if (!(patternExpr instanceof StringExpr))
			throw new ExpressionException(this, ctx.operand(1), "Only string literals are supported for LIKE/REGEXP/MATCH expressions");
		String patternText = ((StringExpr) patternExpr).getString();
		// ESCAPE is optional; when present its expression is the third operand and must also be a
		// string literal, otherwise escape stays null for the pattern builders.
		Expr escapeExpr = ctx.escapeKeyword() != null ? (Expr) visit(ctx.operand(2)) : null;
		if (escapeExpr != null && !(escapeExpr instanceof StringExpr))
			throw new ExpressionException(this, ctx.operand(2), "Only string literals are supported for ESCAPE expressions");
		String escape = escapeExpr != null ? ((StringExpr) escapeExpr).getString() : null;
		// The MATCH and catch-all exceptions are thrown inside this try, so they too leave through
		// wrapError.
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
			// The matched field is visited only now; NOT places $not around the pattern, not
			// around the whole comparison.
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

	public Expr visitEqualityExpr(EqualityNodeContext ctx)
	{
		// NOT selects $ne and its absence $eq; either way buildComparison may still swap the
		// operands.
		return buildComparison(ctx, ctx.operand(0), ctx.notKeyword() != null ? "$ne" : "$eq", ctx.operand(1));
	}

	public Expr visitParenExpr(ParenNodeContext ctx)
	{
		return (Expr) visit(ctx.operand());
	}

	public Expr visitBindParam(BindParamNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "BIND_PARAM clause is not supported");
	}

	public Expr visitOperation(OperationNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "OPERATION clause is not supported for operator '" + ctx.getChild(1) + "'");
	}

	public Expr visitBetweenExpr(BetweenNodeContext ctx)
	{
		try
		{
			boolean caseInsensitive = false;
			// The case-insensitivity flag stays false unless this instance is a CopyJob, which
			// supplies its own setting; visitInExpr and buildComparison use the same check.
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			BetweenExpr between = new BetweenExpr((Expr) visit(ctx.operand(0)), (Expr) visit(ctx.operand(1)), (Expr) visit(ctx.operand(2)), caseInsensitive);
			// NOT BETWEEN comes from BetweenExpr.negated() rather than a $not wrapper, unlike IN
			// and LIKE.
			return ctx.notKeyword() != null ? between.negated() : between;
		}
		catch (Exception e)
		{
			throw wrapError(ctx, e);
		}
	}

	public Expr visitSelectExpr(SelectNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "Nested SELECT statements are not supported");
	}

	public Expr visitFunctionCall(FunctionContext ctx)
	{
		// DISTINCT inside a call is rejected before any argument is visited.
		if (ctx.distinctKeyword() != null)
			throw new ExpressionException(this, ctx, "DISTINCT clause is not supported in functions");
		Expr args;
		// Without an argument list, a node of exactly four children gets a single StarExpr
		// argument; with neither an argument list nor four children, args is null and the call has
		// no arguments.
		if (ctx.args == null && ctx.getChildCount() == 4)
			args = new ExprList(Collections.singleton(new StarExpr()));
		else if (ctx.args != null)
			args = ((Expr) visit(ctx.args));
		else
			args = null;
		// The function name is visited through visitName and so visitIdentifier, so a bare keyword
		// used as the name is rejected there.
		return buildFunction((ScopedPropertyStore) visit(ctx.name()), args);
	}


	/**
	 * Protected hook that visitFunctionCall calls last; this class hands the name and arguments
	 * straight to FunctionCall.create.
	 */
	protected Expr buildFunction(ScopedPropertyStore name, Expr args) {

			return FunctionCall.create(name, args);
		}

	public Expr visitCollateExpr(CollateNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "COLLATE clause is not supported");
	}

	public Expr visitRaiseExpr(RaiseNodeContext ctx)
	{
		throw new ExpressionException(this, ctx, "RAISE statements are not supported");
	}

	public Expr visitInExpr(InNodeContext ctx)
	{
		// IN without an expression list is rejected before anything is visited.
		if (ctx.values == null)
			throw new ExpressionException(this, ctx, "expected expression list");
		try
		{
			boolean caseInsensitive = false;
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			InListExpr inList = new InListExpr((Expr) visit(ctx.operand()), (Expr) visit(ctx.values), caseInsensitive);
			// NOT IN wraps the InListExpr in $not instead of negating it internally.
			return ctx.notKeyword() != null ? OpExpr.create("$not", inList) : inList;
		}
		catch (Exception e)
		{
			throw wrapError(ctx, e);
		}
	}

	public Expr visitLiteral(LiteralNodeContext ctx)
	{
		LiteralContext entry = ctx.literal();
		// Numeric text is handed to BinaryTypeNames.parse and the result wrapped as a constant.
		if (entry.numericLiteral() != null)
			return ConstantExpr.of(BinaryTypeNames.parse(entry.getText()));
		else if (entry.stringLiteral() != null)
		{
			String text = ctx.getText();
			String value;
			// The outer quotes are stripped and doubled inner quotes collapsed, so 'it''s' becomes
			// it's and "a""b" becomes a"b; text shorter than two characters, or without matching
			// outer quotes, leaves value null, and the method then returns null instead of a
			// constant.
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
			return ConstantExpr.of(new Date());
		else if (entry.timeLiteral() != null)
			return ConstantExpr.of(new Date());
		else if (entry.timestampLiteral() != null)
			return ConstantExpr.of(new Date());
		else if (entry.blobLiteral() != null)
			throw new ExpressionException(this, ctx, "BLOB literal is not supported");
		else if (entry.booleanLiteral() != null)
			return ConstantExpr.of(Boolean.parseBoolean(entry.getText()));
		else if (entry.jsonLiteral() != null)
		{
			Document document;
			try
			{
				// JSON literals are parsed into a Document, and parse failures are rethrown
				// through wrapError with this literal's context.
				document = new JsonParser2().parseDocument(entry.getText(), false, false);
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

	public Expr visitOrExpr(OrNodeContext ctx)
	{
		// Same shape as visitAndExpr, with the operands gathered under a single $or.
		List operands = ctx.operand().stream().map(this::visit).collect(Collectors.toList());
		return OpExpr.create("$or", new ExprList(operands));
	}

	public Expr visitIdentifier(NameContext ctx)
	{
		// A reserved word used bare is rejected with a hint to quote it; the message shows the
		// word in upper case, so select appears as SELECT.
		if (ctx.keyword() != null)
		{
			String keyword = ctx.keyword().getText().toUpperCase();
			throw new IdentifierException(query, ctx, "SQL keyword '" + keyword + "' may not be used as an identifier, but you may use [" + keyword + "] or `" + keyword + "` instead");
		}
		// Otherwise the identifier's text becomes the name of a ScopedPropertyStore.
		return new ScopedPropertyStore(ctx.identifier().getText());
	}

	public Expr visitQualifiedName(QualifiedNameContext ctx)
	{
		// Each dotted part goes through visitIdentifier, so the keyword check applies to every
		// part, and the names are joined back with dots: a.b becomes one store named a.b.
		return new ScopedPropertyStore((String.join(".", ctx.name().stream()
			.map(part -> ((ScopedPropertyStore) visitIdentifier(part)).getName())
			.collect(Collectors.toList()))));
	}

	public Expr visitExprList(ExprListContext ctx)
	{
		// A one-element list is returned as that element alone, so callers receive a bare Expr;
		// two or more operands become an ExprList.
		if (ctx.operand().size() == 1)
			return (Expr) visit(ctx.operand(0));
		return new ExprList((Collection) ctx.operand().stream().map(this::visit).collect(Collectors.toList()));
	}



		/* Utility functions. */

	private Expr buildComparison(ParserRuleContext context, ParseTree left, String operator, ParseTree right)
	{
		// Both sides are visited left to right before any swap; a null right tree, as passed by
		// visitIsExpr, leaves rightExpr null.
		Expr leftExpr = (Expr) visit(left);
		Expr rightExpr = (right != null) ? (Expr) visit(right) : null;
		// A constant on the left facing a non-constant on the right is swapped so the field ends
		// up on the left; 5 < age becomes age > 5 through REVERSED_OPERATORS.
		if (Expr.isConstant(leftExpr) && !Expr.isConstant(rightExpr))
		{
			Expr swapped;
			swapped = rightExpr;
			rightExpr = leftExpr;
			leftExpr = swapped;
			operator = (String) REVERSED_OPERATORS.get(operator);
		}
		// After any swap the right side must pass Expr.isOperand, otherwise the node is rejected
		// with that value shown in the message.
		if (!Expr.isOperand(rightExpr))
			throw new ExpressionException(this, context, "Unsupported operator argument: " + rightExpr);
		try
		{
			boolean caseInsensitive = false;
			if ((this instanceof CopyJob))
				caseInsensitive = ((CopyJob) this).isCaseInsensitive();
			// Errors raised while the comparison is built are rethrown through wrapError with this
			// node's context.
			return OpExpr.create(leftExpr, operator, rightExpr, caseInsensitive);
		}
		catch (Exception e)
		{
			throw wrapError(context, e);
		}
	}

	/**
	 * Each visitor callback from here on forwards to the matching typed method; visitFunctionNode
	 * and visitQualifiedNode first unwrap their single child context.
	 */
	@Override
	public Object visitName(NameContext ctx)
	{
		return visitIdentifier(ctx);
	}

	@Override
	public Object visitOrNode(OrNodeContext ctx)
	{
		return visitOrExpr(ctx);
	}

	@Override
	public Object visitLiteralNode(LiteralNodeContext ctx)
	{
		return visitLiteral(ctx);
	}

	@Override
	public Object visitInNode(InNodeContext ctx)
	{
		return visitInExpr(ctx);
	}

	@Override
	public Object visitRaiseNode(RaiseNodeContext ctx)
	{
		return visitRaiseExpr(ctx);
	}

	@Override
	public Object visitCollateNode(CollateNodeContext ctx)
	{
		return visitCollateExpr(ctx);
	}

	@Override
	public Object visitFunctionNode(FunctionNodeContext ctx)
	{
		return visitFunctionCall(ctx.function());
	}

	@Override
	public Object visitSelectNode(SelectNodeContext ctx)
	{
		return visitSelectExpr(ctx);
	}

	@Override
	public Object visitBetweenNode(BetweenNodeContext ctx)
	{
		return visitBetweenExpr(ctx);
	}

	@Override
	public Object visitOperationNode(OperationNodeContext ctx)
	{
		return visitOperation(ctx);
	}

	@Override
	public Object visitBindParamNode(BindParamNodeContext ctx)
	{
		return visitBindParam(ctx);
	}

	@Override
	public Object visitParenNode(ParenNodeContext ctx)
	{
		return visitParenExpr(ctx);
	}

	@Override
	public Object visitEqualityNode(EqualityNodeContext ctx)
	{
		return visitEqualityExpr(ctx);
	}

	@Override
	public Object visitLikeNode(LikeNodeContext ctx)
	{
		return visitLikeExpr(ctx);
	}

	@Override
	public Object visitComparisonNode(ComparisonNodeContext ctx)
	{
		return visitComparisonExpr(ctx);
	}

	@Override
	public Object visitAndNode(AndNodeContext ctx)
	{
		return visitAndExpr(ctx);
	}

	@Override
	public Object visitUnaryNode(UnaryNodeContext ctx)
	{
		return visitUnaryExpr(ctx);
	}

	@Override
	public Object visitCaseNode(CaseNodeContext ctx)
	{
		return visitCaseExpr(ctx);
	}

	@Override
	public Object visitIsNode(IsNodeContext ctx)
	{
		return visitIsExpr(ctx);
	}


	@Override
	public Object visitQualifiedNode(QualifiedNodeContext ctx)
	{
		return visitQualifiedName(ctx.qualifiedName());
	}
}
