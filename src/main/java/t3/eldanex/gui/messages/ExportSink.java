package t3.eldanex.gui.messages;

/**
 * Where the push-notification service is: the JVM option -DpushNotificationsApiUrl=..., else
 * the vendor's service.
 */
public final class ExportSink {
    public static final ExportSink INSTANCE = new ExportSink();

    private ExportSink() {
    }

    public String getPushNotificationsApiUrl() {
        String url = System.getProperty("pushNotificationsApiUrl", "https://notifications.vendor.example/api");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
