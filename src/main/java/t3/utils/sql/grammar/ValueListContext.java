/*
 * Parse-tree node for rule index 94 holding value items separated by tokens of type 3. valueItems
 * and commas return every match in child order, and valueItem(i) and comma(i) return the i-th, or
 * null past the end. SqlListener and SqlVisitor receive the value-list callbacks.
 */
package t3.utils.sql.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ValueListContext extends ParserRuleContext {

	public List<ValueItemContext> valueItems() {
		return getRuleContexts(ValueItemContext.class);
	}

	public ValueItemContext valueItem(int i) {
		return getRuleContext(ValueItemContext.class, i);
	}

	public List<TerminalNode> commas() {
		// Empty list when the value list has a single item or none.
		return getTokens(3);
	}

	public TerminalNode comma(int i) {
		// For a list holding two type-3 tokens, comma(0) is the first and comma(2) is null.
		return getToken(3, i);
	}

	public ValueListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 94;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterValueList(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitValueList(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitValueList(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
