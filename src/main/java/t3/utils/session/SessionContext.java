package t3.utils.session;

import t3.utils.context.ServiceContext;

/**
 * The application side a collection-history tab works with: the connection controller of the main
 * window, through which the tab's restores write their documents (see {@link ServiceContext}).
 */
public interface SessionContext extends ServiceContext {
}
