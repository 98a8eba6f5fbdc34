package t3.common.license.version;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.AppVersion;

/**
 * Version and build date of this build, read from the build.properties resource beside this class.
 * Development builds carry the version 100.0.0 there; a build without the resource does not start,
 * so nothing can turn a release into a development build by removing it.
 */
public final class VersionInfo {
    /**
     * The version development builds report; bundled tools for it are never cleaned up.
     */
    public static final AppVersion DEVELOPMENT_VERSION = AppVersion.of(100, 0, 0);

    private static final VersionInfo CURRENT = load();

    private final AppVersion version;
    private final Instant buildDate;
    private final boolean debug;
    private final boolean demo;

    VersionInfo(AppVersion version, Instant buildDate, boolean debug, boolean demo) {
        this.version = version;
        this.buildDate = buildDate;
        this.debug = debug;
        this.demo = demo;
    }

    public static VersionInfo current() {
        return CURRENT;
    }

    private static VersionInfo load() {
        Properties properties = new Properties();
        try (InputStream in = VersionInfo.class.getResourceAsStream("build.properties")) {
            if (in == null) {
                throw new IllegalStateException("Missing build information");
            }
            properties.load(in);
            return new VersionInfo(AppVersion.parse(properties.getProperty("version")),
                    Instant.parse(properties.getProperty("buildDate")),
                    Boolean.parseBoolean(properties.getProperty("debug", "false")),
                    Boolean.parseBoolean(properties.getProperty("demo", "false")));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Invalid build information");
            throw new IllegalStateException("Invalid build information", e);
        }
    }

    public AppVersion getAppVersion() {
        return version;
    }

    /**
     * The version as text, such as "2025.3.0".
     */
    public String getVersion() {
        return version.getVersionString();
    }

    public int getMajorVersion() {
        return version.getMajor();
    }

    public int getMinorVersion() {
        return version.getMinor();
    }

    public int getPatchVersion() {
        return version.getPatch();
    }

    public Instant getBuildDate() {
        return buildDate;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isDevelopmentVersion() {
        return DEVELOPMENT_VERSION.equals(version);
    }
}
