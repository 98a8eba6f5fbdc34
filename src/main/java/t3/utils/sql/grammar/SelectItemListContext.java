/*
 * Parse-tree node for rule index 45 holding a sequence of select items separated by tokens of type
 * 6. The list accessors return every matching child in order, and the indexed forms pick one of
 * them. SqlListener and SqlVisitor receive the select-item-list callbacks.
 */
package t3.utils.sql.grammar;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SelectItemListContext extends ParserRuleContext {

	public List<SelectItemContext> selectItems() {
		// Empty list, never null, when there are no SelectItemContext children.
		return getRuleContexts(SelectItemContext.class);
	}

	public SelectItemContext selectItem(int i) {
		return getRuleContext(SelectItemContext.class, i);
	}

	public List<TerminalNode> commas() {
		return getTokens(6);
	}

	public TerminalNode comma(int i) {
		// With two type-6 tokens among the children, comma(1) is the second one and comma(2)
		// returns null.
		return getToken(6, i);
	}

	public SelectItemListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 45;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).enterSelectItemList(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof SqlListener) {
			((SqlListener) listener).exitSelectItemList(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof SqlVisitor) {
			return ((SqlVisitor<? extends T>) visitor).visitSelectItemList(this);
		} else {
			return visitor.visitChildren(this);
		}
	}
}
