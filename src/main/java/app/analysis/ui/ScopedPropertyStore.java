package app.analysis.ui;

import t3.utils.layout.BaseTabDescriptor;
import t3.utils.layout.StateStore;
import t3.utils.layout.TabLayoutData;

/**
 * The saved state of an analysis tab: its source (or the result file it showed) and the setup
 * page's options. Rebuilds the tab on restore.
 */
public class ScopedPropertyStore extends BaseTabDescriptor {

	public ScopedPropertyStore() {
		super();
	}

	@Override
	public String getType() {
		return "AnalysisTab";
	}

	public Object getValue(String key) {
		return get(key);
	}

	public void putValue(String key, Object value) {
		put(key, value);
	}

	/** Records the options of the setup page. */
	public void add(SetupPage page) {
		put("mode", page.getMode().name());
		put("limit", page.getLimit());
		put("query", page.getQuery());
		put("sort", page.getSort());
		put("flatArrays", page.isFlatArrays());
	}

	@Override
	public TabLayoutData createEditor(StateStore store) {
		return new AnalysisTab(this, store);
	}
}
