package t3.eldanex.gui.messages;

/**
 * Identifies a message in a bar. The ids are the {@link MessageKey} constants; the licence and
 * update messages name them through this type.
 */
public interface MessageId {
    MessageId CRITICAL_MEMORY_USAGE = MessageKey.CRITICAL_MEMORY_USAGE;
    MessageId LICENSE_BOOSTED_BY_TRIAL = MessageKey.LICENSE_BOOSTED_BY_TRIAL;
    MessageId TRIAL_ENDING_TODAY = MessageKey.TRIAL_ENDING_TODAY;
    MessageId UPDATE_PERIOD_ENDED = MessageKey.UPDATE_PERIOD_ENDED;
    MessageId REGISTERED_LICENSE_EXPIRING_SOON = MessageKey.REGISTERED_LICENSE_EXPIRING_SOON;
    MessageId UPDATE_BACKGROUND_DOWNLOAD = MessageKey.UPDATE_BACKGROUND_DOWNLOAD;
    MessageId UPDATE_ALREADY_DOWNLOADING = MessageKey.UPDATE_ALREADY_DOWNLOADING;
    MessageId TASK_SCHEDULING_PROMOTION = MessageKey.TASK_SCHEDULING_PROMOTION;
    MessageId SUMMER_SURVEY_PROMOTION_2025 = MessageKey.SUMMER_SURVEY_PROMOTION_2025;
    MessageId ORACLE_CHANGE = MessageKey.ORACLE_CHANGE;
    MessageId TEAM_SHARING_EMAIL_VERIFICATION = MessageKey.TEAM_SHARING_EMAIL_VERIFICATION;

    /**
     * The id's name, under which a dismissed message is remembered.
     */
    String name();
}
