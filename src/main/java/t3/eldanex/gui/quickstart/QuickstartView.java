package t3.eldanex.gui.quickstart;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppStartup;
import t3.utils.LicenseChecker;
import t3.utils.Platform;
import t3.utils.progress.QuickstartProgress;

/**
 * The quickstart page: an embedded browser showing the first steps and the features still to try
 * (those QuickstartProgress has not seen yet are listed, tried ones are struck through). Its links
 * to three://connect/ and three://license/ act in the program, other web links open outside
 * (QuickstartLocationListener). Once loaded, a status line tells the program's version, platform,
 * edition, licence and browser.
 */
public class QuickstartView extends WelcomeTabBase {

    private static final String PAGE = "/t3/eldanex/gui/quickstart/quickstart.html";

    private final Browser browser;
    private boolean ready;

    protected QuickstartView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            // no browser engine: the half-made page leaves the parent before the caller falls back
            dispose();
            throw e;
        }
        browser.addLocationListener(new QuickstartLocationListener(this));
        browser.addProgressListener(new BrowserProgressListener(this));
        browser.setText(buildPage());
        ready = true;
    }

    /** Throws when the platform has no browser to embed; the caller then shows the classic tab. */
    public static QuickstartView create(Composite parent) {
        return new QuickstartView(parent);
    }

    /** The page with one list entry per feature, tried features marked done. */
    String buildPage() {
        final String template;
        try (InputStream in = QuickstartView.class.getResourceAsStream(PAGE)) {
            if (in == null) {
                throw new IllegalStateException("Missing quickstart page " + PAGE);
            }
            template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read quickstart page", e);
        }
        final Set tried = QuickstartProgress.INSTANCE.getProgress();
        final StringBuilder items = new StringBuilder();
        for (QuickstartFeature feature : QuickstartFeature.values()) {
            items.append(tried.contains(feature) ? "<li class=\"done\">" : "<li>")
                    .append(StringEscapeUtils.escapeHtml4(describe(feature)))
                    .append("</li>\n");
        }
        return template.replace("${features}", items.toString());
    }

    /** MAKE_CONNECTION reads "Make connection". */
    static String describe(QuickstartFeature feature) {
        final String words = feature.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Opens a web link in the system's browser. */
    void openLink(String url) {
        if (!Program.launch(url)) {
            Logger.warn("No program opens {0}", url);
        }
    }

    /** three://connect/…: opens the connection manager. */
    void openConnection(String target) {
        Logger.debug("Quickstart connect: {0}", target);
        AppWindow.getInstance().getConnectionApp().connectWithNewAllowed();
    }

    /** three://license/…: opens the licence dialog. */
    void openLicense(String action) {
        Logger.debug("Quickstart licence: {0}", action);
        AppStartup.showLicenseDialog();
    }

    boolean isReady() {
        return ready && !isDisposed() && !browser.isDisposed();
    }

    /** Shows the status line on the page. */
    void reportStatus(String status) {
        browser.execute("setStatus('" + StringEscapeUtils.escapeEcmaScript(status) + "');");
    }

    void appendVersion(StringBuilder sb) {
        sb.append("version=").append(LicenseChecker.getVersion()).append(' ');
    }

    void appendPlatform(StringBuilder sb) {
        sb.append("platform=").append(Platform.platformId()).append(' ');
    }

    void appendEdition(StringBuilder sb) {
        sb.append("edition=").append(LicenseChecker.getEditionName()).append(' ');
    }

    /** How many of the features have been tried. */
    void appendFeatures(StringBuilder sb) {
        sb.append("features=").append(QuickstartProgress.INSTANCE.getProgress().size())
                .append('/').append(QuickstartFeature.values().length).append(' ');
    }

    void appendLicense(StringBuilder sb) {
        sb.append("license=").append(LicenseChecker.getLicenseEdition()).append(' ');
    }

    void appendBrowser(StringBuilder sb) {
        sb.append("browser=").append(browser.getBrowserType());
    }

    @Override
    public boolean setFocus() {
        browser.setFocus();
        return true;
    }
}
