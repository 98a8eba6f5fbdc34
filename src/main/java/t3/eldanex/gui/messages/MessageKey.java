package t3.eldanex.gui.messages;

/**
 * The kinds of message a bar can show; a bar shows at most one message per kind, and a dismissed
 * message is remembered by its kind's name.
 */
public enum MessageKey implements MessageId {
    CRITICAL_MEMORY_USAGE,
    LICENSE_BOOSTED_BY_TRIAL,
    TRIAL_ENDING_TODAY,
    UPDATE_PERIOD_ENDED,
    REGISTERED_LICENSE_EXPIRING_SOON,
    UPDATE_BACKGROUND_DOWNLOAD,
    UPDATE_ALREADY_DOWNLOADING,
    TASK_SCHEDULING_PROMOTION,
    SUMMER_SURVEY_PROMOTION_2025,
    ORACLE_CHANGE,
    TEAM_SHARING_EMAIL_VERIFICATION,
    RESULTS_OUT_OF_DATE,
    TYPESCRIPTENGINE_WARMING_UP
}
