/*
 * Parse-tree node for rule index 102 giving access to parenthesis, keyword, star and number
 * children of a function call. Token accessors return the first terminal of their type, and
 * number() the first NumberContext child, each being null when absent. SqlListener and SqlVisitor
 * receive the function-call callbacks.
 */
package t3.utils.sql.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionCallContext extends ParserRuleContext {

	public TerminalNode openParen() {
		return getToken(4, 0);
	}

	public TerminalNode closeParen() {
		return getToken(5, 0);
	}

	public TerminalNode distinctKeyword() {
		return getToken(167, 0);
	}

	public TerminalNode starToken() {
		return getToken(171, 0);
	}

	public NumberContext number() {
		// Null when the call has no NumberContext child, so check before use.
		return getRuleContext(NumberContext.class, 0);
	}

	public FunctionCallContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 102;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners that are not SqlListener get no callback for this node.
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterFunctionCall(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitFunctionCall(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitFunctionCall(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
