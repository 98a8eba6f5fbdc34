package t3.utils.help;

/**
 * Pages of the MongoDB documentation the application links to.
 */
public final class HelpLinks {

	/** MongoDB's security checklist, linked where the user picks a weak authentication mode. */
	static final String SECURITY_CHECKLIST = "https://www.mongodb.com/docs/manual/administration/security-checklist/";

	private HelpLinks() {
	}

	public static String getHelpUrl() {
		return SECURITY_CHECKLIST;
	}
}
