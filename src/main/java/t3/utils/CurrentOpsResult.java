package t3.utils;

import t3.utils.query.core.PagedQuery;

/**
 * The result of reading the current operations of a server; see {@link CurrentOpsQuery}.
 */
public class CurrentOpsResult extends CurrentOpsQuery
{
	public CurrentOpsResult(PagedQuery query)
	{
		super(query);
	}
}
