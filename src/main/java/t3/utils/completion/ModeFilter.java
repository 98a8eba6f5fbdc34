/*
 * Narrows CommandAnalyzer completions to those that suit one QueryMode: complete runs the
 * inherited analysis, then keeps only the items that matchesMode accepts.
 */
package t3.utils.completion;

public class ModeFilter extends CommandAnalyzer {
	private final QueryMode mode;

	private ModeFilter(QueryMode mode) {
		this.mode = mode;
	}

	public static ModeFilter forMode(QueryMode mode) {
		return new ModeFilter(mode);
	}

	private boolean matchesMode(CopyFormat item) {
		// Field keys and always-shown items pass in every mode; other items pass only when their
		// categories include the operator category of the current mode.
		return !item.getType().equals("field-key") && !item.isAlwaysShown()
				? this.mode.equals(QueryMode.Find)
						&& item.getCategories().contains("find-query-operator")
						|| this.mode.equals(QueryMode.Projection)
								&& item.getCategories()
										.contains("projection-query-operator")
						|| this.mode.equals(QueryMode.Sort)
								&& item.getCategories().contains("sort-query-operator")
				: true;
	}

	@Override
	public ColumnInfo complete(String value, int offset) {
		ColumnInfo info = super.complete(value, offset);
		info.setItems(info.getItems().stream()
				.filter(this::matchesMode).toList());
		return info;
	}
}
