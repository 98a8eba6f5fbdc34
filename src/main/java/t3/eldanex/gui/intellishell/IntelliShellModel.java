package t3.eldanex.gui.intellishell;

/**
 * The kind of saved query IntelliShell stores; its type id tells saved IntelliShell scripts apart
 * from saved find, SQL and aggregation queries.
 */
public final class IntelliShellModel {

    /** ResourceType.SCRIPT's type string, so a saved script's resource reads its kind as SCRIPT. */
    static final String TYPE_ID = "script";

    private IntelliShellModel() {
    }

    /** The type id saved IntelliShell scripts carry. */
    public static String typeId() {
        return TYPE_ID;
    }
}
