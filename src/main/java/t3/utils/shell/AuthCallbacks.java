package t3.utils.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.oidc.AuthCodeDisplay;
import app.eldanex.gui.AppWindow;
import t3.utils.ResultHandler;
import t3.utils.gui.dialogs.MessageDialog;
import t3.utils.gui.dialogs.MessageImage;
import t3.utils.swt.WidgetUtils;

/**
 * Handlers for shell output produced during browser authentication.
 */
public class AuthCallbacks {

    private final List lines = new ArrayList();
    private volatile AuthCodeDisplay authClient;
    private volatile MessageDialog authDialog;
    private volatile boolean collecting = true;
    private String redirectUri = "";

    /**
     * @return a consumer that adds anything it is sent (unless null) as a line of text.
     */
    public Consumer lineCollector() {
        return l -> {
            if ( l != null ) lines.add(l);
        };
    }

    /**
     * @return a consumer that closes any open authentication dialog
     */
    public Consumer closeAuth() {
        return (ignored) -> WidgetUtils.runOnUiThread(() -> {
            if ( authClient != null ) {
                authClient.closeDialog();
            }
            else if ( authDialog != null ) {
                authDialog.close();
            }
        });
    }

    /**
     * Sets redirect URI to be used when showing an auth popup
     */
    public void setRedirectUri(String uri) {
        redirectUri = uri;
    }

    /**
     * @return a consumer that handles the authentication output that has been collected.
     */
    public Consumer onOutputComplete() {
        return (ignored) -> {
            String outputLines = String.join("", lines);
            if ( collecting && ! StringUtils.isBlank(outputLines) ) {
                collecting = false;
                String verificationUrl = extractAuthUrl(outputLines);
                String deviceCode = extractAuthCode(outputLines);
                if ( ! StringUtils.isBlank(verificationUrl) && ! StringUtils.isBlank(deviceCode) ) {
                    WidgetUtils.runOnUiThread(() -> {
                        authClient = new AuthCodeDisplay();
                        authClient.showCode(verificationUrl, deviceCode, redirectUri);
                    });
                }
                else {
                    WidgetUtils.runOnUiThread(() -> {
                        authDialog = new MessageDialog(AppWindow.getShell(), "Complete authentication in the browser",
                                outputLines,
                                MessageDialog.builder()
                                    .withImage(MessageImage.INFORMATION)
                                    .withHeader("Browser authentication needed"));
                        authDialog.open();
                    });
                }
            }
        };
    }


    /**
     * Extract the device code from the verification url output
     */
    private String extractAuthCode(String outputLines) {
        Pattern p = Pattern.compile("\\b[A-Z0-9]{6,}\\b");
        if ( outputLines == null ) return null;
        Matcher m = p.matcher(outputLines);
        return m.find() ? m.group() : null;
    }


    /**
     * Extract the verification URL from the verification url output
     */
    private String extractAuthUrl(String outputLines) {
        Pattern p = Pattern.compile("https://[^\\s]+");
        if ( outputLines == null ) return null;
        Matcher m = p.matcher(outputLines);
        return m.find() ? m.group() : null;
    }


    /**
     * @return a predicate that will always return false
     */
    public BooleanSupplier cancelCheck() {
        return () -> {
            return false;
        };
    }

    /**
     * @return a handler that will log any errors.
     */
    public ResultHandler errorLogger() {
        return (message, command, errorType) ->
                Logger.error((Throwable) errorType, String.valueOf(message), command);
    }

}
