package t3.utils.online;

import org.pmw.tinylog.Logger;

import t3.utils.properties.AppSettings;

/**
 * The session's use of the vendor's online services, created only when the program is not
 * offline. It records which of them the settings allow.
 */
public class OnlineClient {
    private final AppSettings settings;

    public OnlineClient(AppSettings settings) {
        this.settings = settings;
        Logger.info("Online services available; automatic updates {}", settings.isAutoUpdateEnabled() ? "on" : "off");
    }

    public boolean isAutoUpdateEnabled() {
        return settings.isAutoUpdateEnabled();
    }
}
