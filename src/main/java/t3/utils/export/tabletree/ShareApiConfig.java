package t3.utils.export.tabletree;

/**
 * What a SQL NULL becomes in the imported document: a null field, or no field at all.
 */
public enum ShareApiConfig {
    INSERT_NULL("Insert null field"),
    OMIT_FIELD("Omit field");

    private final String userFriendlyDescription;

    ShareApiConfig(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return userFriendlyDescription;
    }
}
