/*
 * Locates a shell executable packaged as a classpath resource, copies it into a per-version folder
 * under the app data directory, and returns the copy's path. locate drives the flow: getPath and
 * getResourceUrl build the target file and the resource location from the same platform folder,
 * binary name and version. MD5 checksums, held in a static cache shared by all instances, then
 * decide whether an existing copy is kept or replaced. After a fresh copy, unpackResources adds
 * the license texts and native libraries for the shell kind and platform. isAvailable only checks
 * that the bundled resource exists.
 */
package t3.utils.shell2;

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
import t3.utils.LicenseChecker;
import t3.utils.Platform;

public class BundledShell extends ShellSource {

    /**
     * Maps a string key to an MD5 digest as a byte array; being static and concurrent, it is
     * shared by every instance and thread.
     */
    private static final Map digestCache = new ConcurrentHashMap();

    BundledShell(ShellVersion version) {
        super(DriverLocationType.BUNDLED, version);
    }

    /**
     * Whether this shell (assumed to match getVersion) is a legacy shell ('mongo') or a new one ('mongosh').
     *
     * @return whether it is the legacy one or not.
     */
    public boolean isLegacyShell() {

        // Delegates to the version, where only a user string starting with "sh" (such as
        // "sh-2.4.2") counts as the new shell.
        return getVersion().isLegacyShell();
    }

    @Override
    public boolean isAvailable() {

        // Guava's Resources.getResource throws IllegalArgumentException when the resource is
        // missing, so a missing binary ends up here as false rather than as an error.
        try {

            URL url = getResourceUrl();

            return url != null;

        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * Clear data from cache entry (digest data) for #key.
     *
     * @param key key identifying the cache entry.
     */
    private static void evictCache(String key) {

        digestCache.remove(key);
    }

    /**
     * Retrieve or construct the digest for given key from cache.
     *
     * @param key      key being used in mapping storage.
     * @param supplier supplier of binary data to construct digest from if digest is not already stored.
     * @return checksum of data obtained from supplier.
     */
    private static byte[] cachedDigest(String key, Supplier supplier) {

        // computeIfAbsent calls the supplier only when the key has no entry, so the bytes are read
        // just the first time a key is asked for; a null digest from md5 is not stored, and the
        // next call computes it again.
        return (byte[]) digestCache.computeIfAbsent(key, (_k) -> md5(supplier));
    }

    @SuppressFBWarnings(
            value = {"WEAK_MESSAGE_DIGEST_MD5"},
            justification = "MD5 is only used for generating a checksum"
    )
    private static byte[] md5(Supplier supplier) {

        try {

            // Returns null only when the platform offers no MD5 implementation; a failure inside
            // the supplier propagates to the caller unchanged.
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            return md5Digest.digest((byte[]) supplier.get());

        } catch (NoSuchAlgorithmException ex) {

            return null;
        }
    }

    private void unpackResources(String platformDir, String version) {

        try {

            // License texts depend on the shell kind: the legacy shell gets one set, the new shell
            // another.
            if (this.isLegacyShell()) {

                this.unpackResource(platformDir, version, "LICENSE-Community.txt");
                this.unpackResource(platformDir, version, "MPL-2");
                this.unpackResource(platformDir, version, "THIRD-PARTY-NOTICES");

            } else {

                this.unpackResource(platformDir, version, "LICENSE-crypt-library");
                this.unpackResource(platformDir, version, "LICENSE-mongosh");
                this.unpackResource(platformDir, version, "THIRD_PARTY_NOTICES");
            }

            // Native libraries depend on both platform and shell kind; on Linux only the new shell
            // has one, so a legacy Linux install gets the license files alone.
            if (Platform.isWindows()) {

                if (this.isLegacyShell()) {
                    this.unpackResource(platformDir, version, "libeay32.dll");
                    this.unpackResource(platformDir, version, "ssleay32.dll");
                    this.unpackResource(platformDir, version, "msvcp140.dll");
                    this.unpackResource(platformDir, version, "vcruntime140_1.dll");
                } else {

                    this.unpackResource(platformDir, version, "mongosh_crypt_v1.dll");
                }
            }

            if (Platform.isMac()) {

                if (this.isLegacyShell()) {
                    this.unpackResource(platformDir, version, "libcrypto.1.0.0.dylib");
                    this.unpackResource(platformDir, version, "libssl.1.0.0.dylib");
                } else {
                    this.unpackResource(platformDir, version, "mongosh_crypt_v1.dylib");
                }
            }

            if (Platform.isLinux() && !this.isLegacyShell()) {

                this.unpackResource(platformDir, version, "mongosh_crypt_v1.so");
            }

        } catch (Exception ex) {

            // A failure here is logged and swallowed, so missing extras never stop locate from
            // returning the executable's path.
            Logger.error(ex, "Couldn't unpack resource files");
        }
    }

    private void unpackResource(String platformDir, String version, String resourceName) {

        File targetFile = this.installFile(version, resourceName);

        // An existing file is kept as it is, with no checksum check, unlike the executable in
        // locate.
        if (!targetFile.exists()) {

            try {

                String context = platformDir;

                // With platformDir "win/shell" and version "sh-2.4.2", the resource read is
                // "win/shell/sh-2.4.2/LICENSE-mongosh".
                if (version != null) {

                    context = context + "/" + version;
                }

                URL resource = Resources.getResource(BundledToolsContext.class, context + "/" + resourceName);
                FileUtils.copyURLToFile(resource, targetFile);

            } catch (Exception ex) {

                Logger.error(ex, "Couldn't unpack bundled third-party resource: " + resourceName);
            }
        }
    }

    private File installFile(String version, String resourceName) {

        String shellName = "shell";

        // Layout is data dir, then "third-party", the platform id, "shell" or "mongosh", the
        // version and the file; the new shell of VSH therefore lands under
        // ".../mongosh/sh-2.4.2/".
        if (!this.isLegacyShell()) {

            shellName = "mongosh";
        }

        return Paths.get(AppPaths.getDataDir().toAbsolutePath().toString(), "third-party", LicenseChecker.instance().platformId(), shellName, version, resourceName).toFile();
    }

    public String getBinaryName() {

        String driver = "mongo";

        if (!this.isLegacyShell()) {

            driver = "mongosh";
        }

        // Gives "mongo" or "mongosh", plus ".exe" on Windows (for example "mongosh.exe"); the same
        // name is used for the resource and for the installed copy.
        return driver + (Platform.isWindows() ? ".exe" : "");
    }

    @Override
    public String getPath() {

        String binaryName = this.getBinaryName();

        // The version's user string, not its version string, names the install folder, matching
        // the folder getResourceUrl reads from.
        return this.installFile(this.getVersion().getUserString(), binaryName).toString();
    }

    /**
     * 'Unpacks' the bundled shell-executable into its install location and returns that location.
     * In case an existing version is present in the target folder, it is validated based on its
     * checksum against that of the original. In case of a mismatch, the existing version is
     * deleted and a new one is constructed and placed.
     *
     * @return path to the 'unpacked' and executable shell, suited to invoke it with.
     * @throws ShellException if the executable could not be unpacked.
     */
    public String locate() throws ShellException {

        try {

            String driverPath = this.getPath();
            URL driverUrl = this.getResourceUrl();

            File driver = new File(driverPath);

            if (driver.exists()) {

                byte[] existingDigest = new byte[0];

                try {

                    // The key joins path and modification time, so a file rewritten since its last
                    // check gets a new key and is hashed afresh instead of reusing a stale digest.
                    // If reading fails, the digest stays empty, the comparison below fails, and
                    // the copy is replaced.
                    existingDigest = cachedDigest(driverPath + "$" + driver.lastModified(), () -> {

                        try {
                            return IOUtils.toByteArray(driver.toURI());
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        }
                    });

                } catch (Exception ex) {

                    Logger.error(ex, "Could not determine signature of file at '" + driverPath + "'.");
                }

                byte[] resourceDigest = new byte[0];

                try {

                    // The resource is keyed by its URL alone and so is read once and reused;
                    // unlike for the installed copy, failing to checksum the bundled original is
                    // fatal.
                    resourceDigest = cachedDigest(driverUrl.toString(), () -> {

                        try {
                            return IOUtils.toByteArray(driverUrl);
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        }
                    });

                } catch (Exception ex) {

                    Logger.error(ex, "Could not determine signature of resource at '" + driverUrl.toString() + "'.");

                    throw new ShellException(this.type, driverPath, "Bundled executable could not be unpacked.");
                }


                // Any difference, including an empty digest from a failed read, deletes the copy
                // so that the next block writes a fresh one.
                if (!Arrays.equals(resourceDigest, existingDigest)) {

                    Logger.warn("Bundled file at '" + driver + "' was modified and will be restored.");

                    try {

                        FileUtils.forceDelete(driver);

                    } catch (Exception ex) {

                        Logger.error(ex, "Could not delete out of date bundled file at '" + driver + "'.");

                        throw new ShellException(this.type, driverPath, "Bundled executable could not be unpacked.");

                    }
                }
            }

            if (!driver.exists()) {

                Logger.info("Bundled executable was not yet unpacked. (expected at '" + driverPath + "')");

                evictCache(driverPath);

                try {

                    // When the version folder is missing, its parent, the shell-kind folder
                    // holding other versions, is deleted first, so a new version replaces older
                    // unpacked ones of the same kind; failure here is only logged.
                    if (!driver.getParentFile().exists()) {

                        FileUtils.deleteQuietly(driver.getParentFile().getParentFile());
                    }

                } catch (Exception ex) {

                    Logger.error(ex, "Previous bundled executables could not be deleted. (target was '" + driverPath + "')");
                }

                try {

                    // forceMkdir recreates the whole folder chain, including any folder just
                    // deleted, before the binary and its extras are copied.
                    FileUtils.forceMkdir(driver.getParentFile());
                    FileUtils.copyURLToFile(driverUrl, driver);

                    this.unpackResources(this.getPlatformDir(), this.getVersion().getUserString());

                } catch (Exception ex) {

                    Logger.error(ex, "Bundled executable could not be unpacked. (target was '" + driverPath + "')");

                    throw new ShellException(this.type, driverPath, "Bundled executable could not be unpacked.");
                }
            }

            try {

                // Reads the whole file once only to prove the copy can be opened; the bytes are
                // discarded.
                IOUtils.toByteArray(driver.toURI());

            } catch (Exception ex) {

                Logger.error(ex, "Bundled executable could not be read. (location: '" + driverPath + "')");

                throw new ShellException(this.type, driverPath, "Bundled executable could not be unpacked.");
            }

            try {

                if (!driver.canExecute()) {

                    driver.setExecutable(true);
                }

            } catch (Exception ex) {

                Logger.error(ex, "Bundled executable could not be marked as executable. (location: '" + driverPath + "')");

                throw new ShellException(this.type, driverPath, "Bundled executable could not be unpacked.");
            }

            Logger.debug("Path is '" + driverPath + "'.");

            return driverPath;

        } catch (Exception ex) {

            // This catch also receives the ShellExceptions thrown above, so every failure reaches
            // the caller as a new ShellException with an empty shell path, after the first one was
            // logged.
            Logger.warn(ex, "Unexpected error while trying to locate and unpack the bundled resource.");

            throw new ShellException(this.type, null, "Bundled executable could not be unpacked.");
        }
    }

    private URL getResourceUrl() {

        String binaryName = this.getBinaryName();
        String version = getVersion().getUserString();

        // For example, the VSH shell on an Apple Silicon Mac resolves to
        // "aarch64-mac/shell/sh-2.4.2/mongosh", relative to the package of BundledToolsContext.
        URL url = Resources.getResource(BundledToolsContext.class, (this.getPlatformDir() + "/" + version + "/" + binaryName));
        return url;
    }

    private String getPlatformDir() {

        String platform = null;

        // Windows is checked first, then Mac (split by processor), then Linux; the result ends in
        // "/shell".
        if (Platform.isWindows()) {

            platform = "win";

        } else if (Platform.isMac()) {

            if (Platform.isAarch64()) {

                platform = "aarch64-mac";

            } else {

                platform = "mac";
            }

        } else if (Platform.isLinux()) {

            platform = "linux";
        }

        return platform + "/" + "shell";
    }

    @Override
    public String getDisplayName() {

        // Dots become underscores, so VSH shows as "Bundled 2_4_2" and V50 as "Bundled version
        // 5_0".
        return "Bundled " + Strings.nullToEmpty(this.getVersionString()).replace(".", "_");
    }
}
