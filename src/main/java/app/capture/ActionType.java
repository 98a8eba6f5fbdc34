/*
 * Maps capture actions to integer ids and back, with NotSupported catching every id other than 0
 * and 1.
 */
package app.capture;

public enum ActionType {
    Delete(0),
    Update(1),
    NotSupported(-1);

    private final int actionTypeId;

    private ActionType(int actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    /**
     * Example: from(1) gives Update, while from(5) or from(-1) gives NotSupported.
     */
    public static ActionType from(int actionTypeId) {
        ActionType type;
        switch (actionTypeId) {
            case 0: type = Delete; break;
            case 1: type = Update; break;
            default: type = NotSupported; break;
        }
        return type;
    }

    public int getActionTypeId() {
        return actionTypeId;
    }
    
}
