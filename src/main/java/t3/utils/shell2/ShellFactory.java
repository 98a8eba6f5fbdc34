package t3.utils.shell2;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.Platform;
import t3.utils.properties.AppSettings;

public class ShellFactory {


    /**
     * Hidden private Constructor.
     */
    private ShellFactory() {

    }

    /**
     * descriptor format: kind ':' type-key ':' version '|' source (e.g. file location).
     */
    private static final Pattern specPattern = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");

    /**
     * Cache of the generated bundled shell sources.
     */
    private static final Map<ShellVersion, ShellSource> shellCache = new HashMap<>();

    /**
     * Returns a shell source for the on-path shell.
     *
     * @return on-path shell source.
     */
    public static ShellSource createOnPath() {

        // no version specifiable in on-path.
        return new OnPathShell();
    }

    /**
     * Returns a shell source for the default bundled shell.
     *
     * @return bundled shell source.
     */
    public static ShellSource createDefaultBundled() {

        // A null version resolves to the settings default inside getBundled.
        return getBundled(null);
    }

    /**
     * returns true unless the version is the default version or V50.
     *
     * @param version requested shell-version.
     * @return false for sh-2.4.2 and 5.0.x, true otherwise.
     */
    public static boolean isVersionSpecific(ShellVersion version) {

        // AUTO, and every version other than VSH and V50, counts as specific and is replaced by
        // the settings default in getBundled.
        return !version.equals(ShellVersion.DEFAULT) && !version.equals(ShellVersion.V50);
    }

    /**
     * Returns a BundledShell source for the required version.
     * Unless the version is the default version or V50, resolves to the default
     * version from the settings.
     *
     * @param version shell-version to provide.
     * @return bundled shell.
     */
    public static ShellSource getBundled(ShellVersion version) {

        // Entries are stored under the resolved version, so a request for another version misses
        // here and resolves again.
        BundledShell shell = (BundledShell) shellCache.get(version);

        if (shell == null) {

            if (version == null || isVersionSpecific(version)) {

                version = AppSettings.instance().getDefaultVersion();
            }

            shell = new BundledShell(version);
            shellCache.put(version, shell);
        }

        return shell;
    }

    /**
     * Returns a UserSpecifiedShell source for the given shell file location.
     *
     * @param jsSource local shell file location.
     * @return user-defined shell source.
     */
    public static ShellSource createUserSpecified(String jsSource) {
        return new UserSpecifiedShell(jsSource);
    }


    /**
     * Returns default shell source first looking at user-assigned source, followed by
     * either bundled, or on-path, when user has none.
     *
     * @return default shell source.
     */
    public static ShellSource getDefault() {

        return resolveDefault();
    }


    private static String macBundlePath() {

        String prop = System.getProperty("java.library.path");

        if (prop != null) {

            // Splits java.library.path on ':' and takes the first entry ending in
            // "/Contents/Java". The result is null when none matches or the property is unset.
            prop = Arrays.stream(prop.split(":"))
                    .filter(e -> e.endsWith("/Contents/Java"))
                    .findFirst()
                    .orElse(null);
        }

        return prop;
    }

    /**
     * Optionally returns the path of the running app-bundle in Mac OS environment only, when
     * running from within a bundled app.
     *
     * @return optionally the app-bundle directory path.
     */
    public static Optional macBundleDir() {
        // Either developer-machine property disables bundle detection, even on a Mac.
        boolean devEnv = System.getProperty("T3Machine") != null || System.getProperty("3TMachine") != null;
        
        if (!Platform.isMac() || devEnv) {
            
            return Optional.empty();
        }
        
        String bundleDir = macBundlePath();

        if (Strings.nullToEmpty(bundleDir).trim().isEmpty()) {
            
            return Optional.empty();
        }
        
        return Optional.of(bundleDir);
    }

    /**
     * is default bundled shell source available?
     *
     * @return true if bundled shell exists, false otherwise.
     */
    public static boolean isBundledAvailable() {

        return createDefaultBundled().isAvailable();
    }

    /**
     * returns shell-source according to preference 'bundled' -> 'on-path'.
     *
     * @return preferred shell source.
     */
    public static ShellSource getPreferred() {

        if (isBundledAvailable()) {

            return createDefaultBundled();

        } else {

            return createOnPath();
        }
    }

    public static ShellSource resolveDefault() {

        // A configured shell is returned without any availability check. Only the bundled fallback
        // is checked before falling back to on-path.
        ShellSource shell = AppSettings.instance().getConfiguredShell();

        if (shell == null) {

            shell = createDefaultBundled();

            if (!shell.isAvailable()) {

                shell = createOnPath();
            }
        }

        return shell;
    }

    public static ShellSource parse(String descriptor, boolean explicitVersion) {

        if (Strings.isNullOrEmpty(descriptor)) {

            return null;
        }

        // With the ^ and $ anchors, find still requires the whole descriptor to match. The kind in
        // group 1 is not used.
        Matcher m = specPattern.matcher(descriptor);

        if (m.find()) {

            // apply default - fallback is 'bundled'
            DriverLocationType type = DriverLocationType.fromPropertiesKey(m.group(2));

            // An unknown or empty type key falls back to BUNDLED.
            if (type == null) {

                type = DriverLocationType.BUNDLED;
            }

            // fallback to on-path if bundled shell is not available.
            if (type == DriverLocationType.BUNDLED && !isBundledAvailable()) {

                type = DriverLocationType.ON_PATH;
            }

            // start with the default version from settings.
            ShellVersion version = AppSettings.instance().getDefaultVersion();

            // only if requested, parse specific version.
            if (explicitVersion) {

                // Empty or unmatched version text gives AUTO.
                version = ShellVersion.fromPropertyString(m.group(3));
            }

            // bundled shell only keeps VSH and V50, anything else reverts to default.
            if (type == DriverLocationType.BUNDLED &&
                    (version != ShellVersion.V50 && version != ShellVersion.VSH) // VSH and V50 safe.
            ) {

                // For example, V44, or AUTO from an empty version, becomes VSH here.
                version = ShellVersion.DEFAULT;
            }

            // Only USER_SPECIFIED uses the source part; ON_PATH goes through the default branch.
            String spec = m.group(4);

            ShellSource source;

            switch (type) {

                case BUNDLED:

                    source = ShellFactory.getBundled(version);
                break;

                case USER_SPECIFIED:

                    source = ShellFactory.createUserSpecified(spec);
                break;

                default:

                    source = ShellFactory.createOnPath();
                break;
            }

            return source;

        } else {

            return null;
        }
    }
}
