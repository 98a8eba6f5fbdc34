package t3.utils.install4j;

import java.awt.SplashScreen;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pmw.tinylog.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;
import t3.utils.LicenseChecker;
import t3.utils.connman.version.AppVersion;

/**
 * Stands in for the install4j runtime that installed builds carry (compiler variables, update
 * descriptors, the background downloader and the updater). This build has no installer: the
 * compiler variables come from the install4j.properties resource, the update descriptor is read
 * from the update server, but nothing can be downloaded or installed, so no update is ever
 * offered as downloadable and launching the updater fails.
 */
public final class Install4jHelper {

    private Install4jHelper() {
    }

    /**
     * @throws IOException when the variable is not defined for this build
     */
    public static String getCompilerVariable(String name) throws IOException {
        Properties variables = new Properties();
        try (InputStream in = Install4jHelper.class.getResourceAsStream("install4j.properties")) {
            if (in == null) {
                throw new IOException("No install4j compiler variables in this build");
            }
            variables.load(in);
        }
        String value = variables.getProperty(name);
        if (value == null) {
            throw new IOException("Compiler variable " + name + " is not defined");
        }
        return value;
    }

    /**
     * Reads the update descriptor (install4j's updates.xml) and returns the entry of a newer
     * version for this platform, or null when there is none.
     *
     * @throws IOException when the update server cannot be reached or answers with no descriptor
     */
    public static UpdateDescriptorEntry getPossibleUpdateEntry(String updatesUrl) throws IOException, UserCanceledException {
        RestResponse response = RestClient.createDefault().get(URI.create(updatesUrl)).execute();
        if (response.getStatusCode() != 200) {
            throw new IOException("Update server answered " + response.getStatusCode());
        }
        Document descriptor;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            descriptor = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(response.getBody().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("Invalid update descriptor", e);
        }
        AppVersion current = LicenseChecker.getAppVersion();
        UpdateDescriptorEntry best = null;
        NodeList entries = descriptor.getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            String newVersion = entry.getAttribute("newVersion");
            if (newVersion.isEmpty() || !current.isLowerThan(AppVersion.parse(newVersion))) {
                continue;
            }
            if (best == null || AppVersion.parse(newVersion).isAtLeast(AppVersion.parse(best.getNewVersion()))) {
                best = new UpdateDescriptorEntry(newVersion, entry.getAttribute("fileName"),
                        Boolean.parseBoolean(entry.getAttribute("archive")), Boolean.parseBoolean(entry.getAttribute("singleBundle")));
            }
        }
        return best;
    }

    /**
     * Nothing is ever downloaded in this build, so no update waits to be installed.
     */
    public static boolean isUpdateScheduled() {
        return false;
    }

    /**
     * Would start an installer application (such as the background downloader) of an installed
     * build.
     *
     * @throws IOException always, since this build carries no installer applications
     */
    public static void launchApplication(String applicationId, String[] arguments, boolean wait, Callback callback) throws IOException {
        throw new IOException("Installer application " + applicationId + " is not part of this build");
    }

    /**
     * Would run the scheduled update; without a downloaded update there is nothing to run, which
     * is logged.
     */
    public static void executeScheduledUpdate(List<String> arguments, boolean restart, Runnable shutdown) {
        Logger.warn("No update is scheduled in this build; nothing to install");
    }

    /**
     * Closes the start-up splash screen, when the program was started with one.
     */
    public static void hideSplashScreen() {
        try {
            SplashScreen splash = SplashScreen.getSplashScreen();
            if (splash != null) {
                splash.close();
            }
        } catch (RuntimeException | Error e) {
            Logger.debug("No splash screen to close: {}", e.getMessage());
        }
    }
}
