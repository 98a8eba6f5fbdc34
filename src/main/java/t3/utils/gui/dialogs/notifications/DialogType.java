package t3.utils.gui.dialogs.notifications;

import t3.utils.gui.icons.IconKey;

/**
 * The kinds of in-app notifications, each with its icon.
 */
public enum DialogType {
    INFO(IconKey.Info),
    SUCCESS(IconKey.Info),
    ERROR(IconKey.Error),
    APP_UPDATE(IconKey.Info),
    SURVEY(IconKey.Info),
    PUSH_NOTIFICATION(IconKey.Info);

    final IconKey icon;

    DialogType(IconKey icon) {
        this.icon = icon;
    }
}
