/*
 * Builds ToolLocation instances for the three location strategies, choosing among them from saved
 * settings, from parsed property strings, or by whether a bundled executable resource exists.
 * Bundled locations are reused through a static map keyed by executable name and version. Property
 * strings have the form name:strategy:version|path, the same layout ToolLocation.getSignature
 * writes. The class also supplies a cleanup task that prunes the third-party folder where
 * BundledLocation unpacks tools, and a lookup of the macOS application bundle from the library
 * path.
 */
package t3.utils.executable;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.BinaryTypeNames;
import t3.utils.Platform;
import t3.utils.properties.AppSettings;

public class ToolLocator {
    /**
     * Name and strategy may not contain ':', version may be empty and may not contain '|', and the
     * path takes the rest; e.g. "mongo:user_specified:AUTO|C:\tools\mongo.exe" gives mongo,
     * user_specified, AUTO and the Windows path with its colon intact.
     */
    private static final Pattern PROPERTY_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");

    // Bundled locations by executable name and version.
    private static final Map<Pair<String, ToolVersion>, BundledLocation> bundledCache = new HashMap<>();

    public static ToolLocation createOnPath(String executableName) {
        return new OnPathLocation(executableName);
    }

    public static ToolLocation createBundledDefault(String executableName) {
        // A null version makes createBundled use the global default version from AppSettings.
        return createBundled(executableName, null);
    }

    private static boolean isNotDefault(ToolVersion toolVersion) {
        return !toolVersion.equals(ToolVersion.DEFAULT);
    }

    /**
     * On a cache miss, a null version or any version other than DEFAULT is replaced by the global
     * default from AppSettings; only an explicit DEFAULT is kept. For example,
     * createBundled("mongo", V42) builds a location with the configured default, while
     * createBundled("mongo", DEFAULT) keeps V1009. The new instance is stored under the version it
     * ended up with.
     */
    public static ToolLocation createBundled(String executableName, ToolVersion useVersion) {
        BundledLocation existing = bundledCache.get(new Pair<>(executableName, useVersion));
        if (existing == null) {
            ToolVersion actualVersion = useVersion;
            // Global default version is used unless a default value is passed as an explicit value.
            if (actualVersion == null || isNotDefault(actualVersion)) {
                actualVersion = AppSettings.getInstance().getDefaultToolVersion();
            }
            existing = new BundledLocation(executableName, actualVersion);
            bundledCache.put(new Pair<>(executableName, actualVersion), existing);
        }
        return existing;
    }

    public static ToolLocation createUserSpecified(String executableName, String path) {
        return new UserSpecifiedLocation(executableName, path);
    }

    /**
     * Only builds the task; the caller decides when and on which thread it runs.
     */
    public static Runnable createCleanupTask() {
        return () -> {
            // Removes old bundled executable versions and previous third-party licenses.
            Path dotdir = AppPaths.getDataDirectory();
            if (dotdir == null) {
                Logger.debug("No .3T/ directory found, terminating cleanup process.");
                return;
            }

            String p = Paths.get(dotdir.toAbsolutePath().toString(), "third-party").toString();
            File file = new File(p);

            if (!file.exists() ) {
                Logger.debug("No .3T/third-party/ directory found, terminating cleanup process.");
                return;
            }
            if (!file.isDirectory()) {
                Logger.warn("Unexpected file found. This file supposed to be a directory instead of file. " + file.getAbsolutePath());
                return;
            }

            // listFiles returns null on an I/O error and throws SecurityException when access is
            // denied; either way the task ends here.
            File[] children = null;
            try {
                children = file.listFiles();
            }
            catch (SecurityException e) {
                Logger.error(e, "Failed to read children files/directories under '.3T/third-party'");
            }
            if (children == null) {
                return;
            }

            List<String> deletedDirectories = new ArrayList<>();
            List<String> deletedFiles = new ArrayList<>();
            // Everything except the 100.0.0 entry and the entry of the current version is deleted.
            for (File f : children) {
                // An entry survives only if it is named 100.0.0 or equals the running app version,
                // the folder BundledLocation.getToolFile writes into; any other file or folder is
                // removed, folders recursively.
                if (!"100.0.0".equals(f.getName()) && !t3.utils.LicenseChecker.getInstance().getAppVersion().equals(f.getName())) {
                    if (!f.isDirectory()) {
                        final String fileName = f.getName();
                        try {
                            Files.delete(f.toPath());
                            deletedFiles.add(fileName);
                        }
                        catch (IOException e) {
                            Logger.warn(e, "Failed to remove unexpected file under third-party: " + fileName);
                        }
                    }
                    else {
                        final String dirName = f.getName();
                        try {
                            FileUtils.deleteDirectory(f);
                            deletedDirectories.add(dirName);
                        }
                        catch (IOException | IllegalArgumentException e) {
                            Logger.error(e, "Failed to remove directory " + dirName);
                        }
                    }
                }
            }
            if (!deletedDirectories.isEmpty()) {
                // Failures are logged per entry and do not stop the loop, so only successful
                // removals are counted and listed.
                final String directories = deletedDirectories.size() == 1 ? "directory" : "directories";
                Logger.info("Removed " + deletedDirectories.size() + " " + directories + ": " + deletedDirectories);
            }
            if (!deletedFiles.isEmpty()) {
                final String filesString = BinaryTypeNames.pluralize(deletedFiles.size(), "file");
                Logger.info("Removed " + filesString + ": " + deletedFiles);
            }
        };
    }

    public static ToolLocation getMongoLocation() {
        return locateTool("mongo");
    }

    private static String findMacBundlePath() {
        String libraryPath = System.getProperty("java.library.path");
        if (libraryPath != null) {
            String macPath = "/Contents/Java";
            // The path is split on ':' and the first entry ending in /Contents/Java is returned,
            // e.g. /Applications/Foo.app/Contents/Java; the result is null when the property is
            // unset or no entry matches.
            libraryPath = Arrays.stream(libraryPath.split(":")).filter(p -> p.endsWith(macPath)).findFirst().orElse(null);
        }
        return libraryPath;
    }

    public static Optional<String> findMacBundle() {
        if (!Platform.isMac()) {
            return Optional.empty();
        }
        // Setting either system property T3Machine or 3TMachine skips the lookup and yields an
        // empty result.
        boolean debug = System.getProperty("T3Machine") != null || System.getProperty("3TMachine") != null;
        if (!debug) {

            String libraryPath = findMacBundlePath();
            if (!Strings.nullToEmpty(libraryPath).trim().isEmpty()) {
                return Optional.of(libraryPath);
            }
        }
        return Optional.empty();
    }

    public static boolean isBundledAvailable(String executableName) {
        // Checks the default bundled location, which also seeds the bundled cache.
        return createBundledDefault(executableName).isAvailable();
    }

    /**
     * Ignores saved settings: returns the bundled location when its resource exists, otherwise the
     * path location.
     */
    public static ToolLocation resolve(String executableName) {
        if (isBundledAvailable(executableName)) {
            return createBundledDefault(executableName);
        }
        return createOnPath(executableName);
    }

    /**
     * Returns the location configured in the settings, falling back to the bundled location
     * and then to the location on the path.
     */
    @Deprecated
    public static ToolLocation locateTool(String executableName) {
        ToolLocation result = AppSettings.getInstance().getToolLocation(executableName);
        if (result == null) {
            result = createBundledDefault(executableName);
            // isAvailable only checks that the resource exists, not that it can be unpacked.
            if (!result.isAvailable()) {
                result = createOnPath(executableName);
            }
        }
        return result;
    }

    /**
     * Parses a property value string and returns the appropriate ToolLocation.
     *
     * @param spec      the spec string to parse
     * @param bundleOne whether the version stored in the spec is used
     * @return the resolved {@link t3.utils.executable.ToolLocation}, or null if the property value is null or empty
     * or does not match {@link #PROPERTY_PATTERN}.
     */
    public static ToolLocation parseToolSpec(String spec, boolean bundleOne) {
        if (Strings.isNullOrEmpty(spec)) {
            return null;
        }
        Matcher toolMatcher = PROPERTY_PATTERN.matcher(spec);
        // The pattern is anchored at both ends, so find succeeds only when the whole spec matches.
        if (toolMatcher.find()) {
            /*
             * The pattern contains four groups! (1) the name of the tool, (2) which strategy was used,
             * (3) the version for bundled shell, and (4) a custom path.
             */

            String toolName = toolMatcher.group(1);
            // An unknown or empty strategy key gives null here.
            LocationType strategy = LocationType.fromPropertiesKey(toolMatcher.group(2));

            // Bundled is the fallback strategy, unless the tool is not actually bundled.
            if (strategy == null) {
                strategy = LocationType.BUNDLED;
            }
            // A bundled strategy, whether stored or defaulted, falls back to the path when no
            // resource is shipped for this tool.
            if (strategy == LocationType.BUNDLED && !isBundledAvailable(toolName)) {
                strategy = LocationType.ON_PATH;
            }
            ToolVersion version = AppSettings.getInstance().getDefaultToolVersion();

            // fromPropertyString matches by prefix and returns AUTO for an empty or unknown group.
            if (bundleOne) {
                version = ToolVersion.fromPropertyString(toolMatcher.group(3));
            }

            // The bundled strategy always uses the default version.
            if (strategy == LocationType.BUNDLED
                    && !version.equals(ToolVersion.DEFAULT)) {
                version = ToolVersion.DEFAULT;
            }
            String path = toolMatcher.group(4);

            // strategy is never null here and every enum constant has a case, so the final null is
            // reached only when the pattern rejects the spec.
            switch (strategy) {
                case ON_PATH:
                    return createOnPath(toolName);
                case BUNDLED:
                    return createBundled(toolName, version);
                case USER_SPECIFIED:
                    return createUserSpecified(toolName, path);

            }
        }
        return null;
    }
}
