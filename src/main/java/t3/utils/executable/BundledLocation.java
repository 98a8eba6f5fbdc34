/*
 * Locates a tool executable shipped as a classpath resource next to BundledToolsContext, unpacks
 * it into a per-app-version folder under the data directory, and keeps that copy in step with the
 * resource. resolveExecutable compares MD5 digests of the unpacked file and of the resource,
 * deletes a copy that differs, and copies the resource back together with its THIRD-PARTY-NOTICES
 * file. It then checks that the file can be read and marks it executable. Digests live in one
 * static map shared by every instance, keyed by file path plus modification time or by resource
 * URL.
 */
package t3.utils.executable;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.bundled.BundledToolsContext;
import t3.utils.AppPaths;
import t3.utils.Platform;

public class BundledLocation extends ToolLocation {
    /**
     * Values are MD5 digests; keys are the strings built in resolveExecutable. Being static, the
     * map is shared by all instances and threads, hence the concurrent map.
     */
    private static final Map<Object, byte[]> checksumCache = new ConcurrentHashMap<>();

    BundledLocation(String executableName, ToolVersion version) {
        super(executableName, LocationType.BUNDLED, version);
    }

    @Override
    public boolean isAvailable() {
        try {
            // Guava's Resources.getResource throws IllegalArgumentException instead of returning
            // null when the resource is missing, so the catch below is what turns a missing
            // resource into false.
            return getBundledUrl() != null;
        }
        catch (Exception err) {
            return false;
        }
    }

    private static void evictCache(String path) {
        checksumCache.remove(path);
    }

    private static byte[] cachedChecksum(String key, Supplier<byte[]> creator) {
        // computeIfAbsent runs the creator and the digest only on the first request for a key; a
        // null digest is not stored, so that key is computed again on the next call.
        return checksumCache.computeIfAbsent(key, k -> md5(creator));
    }

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a checksum")
    private static byte[] md5(Supplier<byte[]> creator) {
        try {
            // The whole content is read into memory before hashing; an IOException reaches here
            // wrapped in a RuntimeException by the callers' lambdas and propagates out of
            // cachedChecksum.
            byte[] arr = creator.get();
            return MessageDigest.getInstance("MD5").digest(arr);
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private void unpackNotices(String platform, String toolVersion) {
        try {
            unpackResource(platform, toolVersion, "THIRD-PARTY-NOTICES");
        }
        catch (Exception e) {
            Logger.error(e, "Couldn't unpack resource files");
        }
    }

    /**
     * Copies platform[/toolVersion]/resourceFileName from the classpath, e.g.
     * win/tools/100.9.x/THIRD-PARTY-NOTICES; an existing target is left untouched, and failures
     * are only logged.
     */
    private void unpackResource(String platform, String toolVersion, String resourceFileName) {
        File file = getToolFile(toolVersion, resourceFileName);
        if (file.exists()) {
            return;
        }
        try {
            String directory = platform;
            if (toolVersion != null) {
                directory = directory + "/" + toolVersion;
            }
            URL url = Resources.getResource(BundledToolsContext.class, directory + "/" + resourceFileName);
            FileUtils.copyURLToFile(url, file);
        }
        catch (Exception e) {
            Logger.error(e, "Couldn't unpack bundled third-party resource: " + resourceFileName);
        }
    }

    private File getToolFile(String toolVersion, String filename) {
        // Builds <data dir>/third-party/<app version>/tools/<toolVersion>/<filename>; the
        // app-version level is what the cleanup task in ToolLocator prunes.
        return Paths.get(AppPaths.getDataDirectory().toAbsolutePath().toString(), "third-party", t3.utils.LicenseChecker.getInstance().getAppVersion(), "tools", toolVersion, filename).toFile();
    }

    @Override
    public String getExecutablePath() {
        // Example: executable mongo with V1009 on Windows gives .../tools/100.9.x/mongo.exe,
        // because the user string, not the version string, names the folder.
        String executable = this.executableName + (Platform.isWindows() ? ".exe" : "");
        return getToolFile(getVersion().getUserString(), executable).toString();
    }

    @Override
    public String resolveExecutable() throws ToolLocationException {
        try {
            String unpackTarget = getExecutablePath();
            URL bundledUrl = getBundledUrl();

            File unpackTargetFile = new File(unpackTarget);
            // If a file exists, we checksum it. We don't care where it's from.
            if (unpackTargetFile.exists()) {
                // Starts empty so that, if the file cannot be hashed, it compares unequal to the
                // 16-byte resource digest and the file gets replaced.
                byte[] targetChecksum = new byte[0];
                try {
                    // The key includes the modification time, so a changed file gets a new checksum
                    targetChecksum = cachedChecksum(unpackTarget + '$' + unpackTargetFile.lastModified(), () -> {
                        try {
                            return IOUtils.toByteArray(unpackTargetFile.toURI());
                        }
                        catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
                catch (Exception err) {
                    Logger.error(err, "Could not determine signature of file at '" + unpackTarget + "'.");
                }
                // Compute a checksum for the bundled resource
                byte[] bundledChecksum;
                try {
                    // Computed once per resource URL
                    bundledChecksum = cachedChecksum(bundledUrl.toString(), () -> {
                        try {
                            return IOUtils.toByteArray(bundledUrl);
                        }
                        catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
                catch (Exception err) {
                    Logger.error(err, "Could not determine signature of resource at '" + bundledUrl.toString() + "'.");
                    // Without a resource digest there is nothing to compare the file against, so
                    // resolution stops here.
                    throw new ToolLocationException(locationType, unpackTarget, "Bundled executable could not be unpacked.");
                }
                // Any mismatch, including a failed target digest, leads to deletion, so the block
                // below unpacks a fresh copy.
                if (!Arrays.equals(bundledChecksum, targetChecksum)) {
                    Logger.warn("Bundled file at '" + unpackTargetFile + "' was modified and will be restored.");
                    try {
                        FileUtils.forceDelete(unpackTargetFile);
                    }
                    catch (Exception err) {
                        Logger.error(err, "Could not delete out of date bundled file at '" + unpackTargetFile + "'.");
                        throw new ToolLocationException(locationType, unpackTarget, "Bundled executable could not be unpacked.");
                    }
                }
            }
            // Reached both when nothing was unpacked yet and when a stale copy was just deleted.
            if (!unpackTargetFile.exists()) {
                Logger.info("Bundled executable was not yet unpacked. (expected at '" + unpackTarget + "')");
                evictCache(unpackTarget);
                try {
                    // A missing version folder means this version was never unpacked for the
                    // current app version; its parent's parent is the tools folder, so e.g. an
                    // absent .../tools/100.9.x wipes all of .../tools, including other unpacked
                    // versions.
                    if (!unpackTargetFile.getParentFile().exists()) {
                        FileUtils.deleteQuietly(unpackTargetFile.getParentFile().getParentFile());
                    }
                }
                catch (Exception err) {
                    Logger.error(err, "Previous bundled executables could not be deleted. (target was '" + unpackTarget + "')");
                }
                try {
                    // forceMkdir recreates the folders just removed; notices are unpacked only
                    // after the executable copy succeeds.
                    FileUtils.forceMkdir(unpackTargetFile.getParentFile());
                    FileUtils.copyURLToFile(bundledUrl, unpackTargetFile);
                    unpackNotices(getPlatformDirectory(), getVersion().getUserString());
                }
                catch (Exception err) {
                    Logger.error(err, "Bundled executable could not be unpacked. (target was '" + unpackTarget + "')");
                    throw new ToolLocationException(locationType, unpackTarget, "Bundled executable could not be unpacked.");
                }
            }
            // If we reach this place, then the target exists, and we have valid checksums.
            try {
                // We check that we can read the unpacked file.
                IOUtils.toByteArray(unpackTargetFile.toURI());
            }
            catch (Exception err) {
                Logger.error(err, "Bundled executable could not be read. (location: '" + unpackTarget + "')");
                throw new ToolLocationException(locationType, unpackTarget, "Bundled executable could not be unpacked.");
            }

            try {
                // If it's not marked executable, we do so.
                if (!unpackTargetFile.canExecute()) {
                    // File.setExecutable(true) sets the permission for the owner only.
                    unpackTargetFile.setExecutable(true);
                }
            }
            catch (Exception err) {
                Logger.error(err, "Bundled executable could not be marked as executable. (location: '" + unpackTarget + "')");
                throw new ToolLocationException(locationType, unpackTarget, "Bundled executable could not be unpacked.");
            }

            Logger.debug("Path is '" + unpackTarget + "'.");

            return unpackTarget;
        }
        catch (Exception e) {
            // Catches anything not handled above, such as a missing resource reported by
            // getBundledUrl.
            Logger.warn(e, "Unexpected error while trying to locate and unpack the bundled resource.");
            throw new ToolLocationException(locationType, null, "Bundled executable could not be unpacked.");
        }

    }

    private URL getBundledUrl() {
        String executable = this.executableName + (Platform.isWindows() ? ".exe" : "");
        String toolVersion = getVersion().getUserString();
        // Resource path is <platform dir>/<user string>/<executable>, e.g.
        // aarch64-mac/tools/100.9.x/mongo on an ARM Mac.
        return Resources.getResource(BundledToolsContext.class, getPlatformDirectory() + "/" + toolVersion + "/" + executable);
    }

    /**
     * Mac is split by CPU architecture; the returned value always ends in /tools.
     */
    private String getPlatformDirectory() {
        String platform = null;
        if (Platform.isWindows()) {
            platform = "win";
        }
        else if (Platform.isMac()) {
            if (Platform.isAarch64()) {
                platform = "aarch64-mac";
            }
            else{
                platform = "mac";
            }
        }
        else if (Platform.isLinux()) {
            platform = "linux";
        }
        return platform + "/tools";
    }

    @Override
    public String getDisplayName() {
        // Dots become underscores: V1009's version string "version 100.9" yields "Bundled version
        // 100_9".
        return "Bundled " + Strings.nullToEmpty(getVersionString()).replace(".", "_");
    }
}
