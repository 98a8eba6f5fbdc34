package t3.eldanex.gui.intellishell;

/**
 * The kind of saved query IntelliShell stores; its type id tells saved IntelliShell scripts apart
 * from saved find, SQL and aggregation queries.
 */
public final class IntelliShellModel {

    static final String TYPE_ID = "INTELLISHELL_QUERY";

    private IntelliShellModel() {
    }

    /** The type id saved IntelliShell scripts carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
