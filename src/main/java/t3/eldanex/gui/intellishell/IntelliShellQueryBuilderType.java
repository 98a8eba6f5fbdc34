/*
 * Describes a saved query builder tab: type id 1 and the name IntelliShellQueryBuilder.
 * createLayout builds a new IntelliShellQueryBuilder from this descriptor and the state store.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

public class IntelliShellQueryBuilderType extends BaseTabDescriptor {

	public IntelliShellQueryBuilderType() {
	}

	public IntelliShellQueryBuilderType(Map<String, Object> m) {
		super(m);
	}

	@Override
	public int getTypeId() {
		return 1;
	}

	@Override
	public String getType() {
		return "IntelliShellQueryBuilder";
	}

	public IntelliShellQueryBuilder createQueryBuilder(StateStore store) {
		return new IntelliShellQueryBuilder(this, store);
	}

	@Override
	public TabLayoutData createLayout(StateStore store) {
		return createQueryBuilder(store);
	}

}
