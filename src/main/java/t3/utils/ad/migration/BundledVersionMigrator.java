package t3.utils.ad.migration;

import java.util.Map;

import t3.utils.executable.ToolVersion;
import t3.utils.gui.colorpresets.ColorScheme;
import t3.utils.properties.AppSettings;
import t3.utils.shell2.ShellVersion;

/**
 * Class to help migrate bundled tool and shell versions to specified versions
 */
public class BundledVersionMigrator {
    private final AppSettings appSettings;

    public BundledVersionMigrator(AppSettings appSettings){
        this.appSettings = appSettings;
    }


    /**
     * Throws ClassCastException if the entry is not a Map. Whatever ColorScheme.fromMap does with
     * null applies when the key is absent.
     */
    public static ColorScheme readFromMap(Map prefTree, String key) {
        return ColorScheme.fromMap((Map) prefTree.get(key));
    }

    /**
     * Read the bundled tools version, treating auto as the default version
     */
    public void migrateToolsVersion(Map prefTree) {
        // When the key is absent, the tools version in appSettings is left untouched. Only the V2
        // key is read here.
        String str = (String) prefTree.get("bundledToolsVersionV2");
        if (str == null) {
            return;
        } else {
            ToolVersion version = ToolVersion.fromPropertyString(str);

            // AUTO is never stored. It is always replaced with DEFAULT.
            if (ToolVersion.AUTO.equals(version)) {
                //if persisted as auto, we interpret as the default version
                appSettings.setToolsVersion(ToolVersion.DEFAULT);
            } else {
                appSettings.setToolsVersion(version);
            }
        }
    }

    /**
     * Migrate shell version to support bundled migration. It will first try get bundled shell version. If null, will
     * try migrate based on prior bundled tools version logic
     */
    public void migrateShellVersion(Map prefTree) {
        // The newer bundledShellVersion key takes precedence. The legacy tools key is consulted
        // only when it is absent.
        String shellVersionStr = (String) prefTree.get("bundledShellVersion");
        if (shellVersionStr == null) {
            migrateLegacyToolsVersion(prefTree);
        } else {
            appSettings.setShellVersion(ShellVersion.fromPropertyString(shellVersionStr));

            // This reads back the value just set, so the AUTO check sees what fromPropertyString
            // produced.
            if (ShellVersion.AUTO.equals(appSettings.getShellVersion())) {
                //if stored as auto, we interpret as the default version
                appSettings.setShellVersion(ShellVersion.DEFAULT);
            }
        }
    }

    /**
     * migrate legacy tools version for shell version
     */
    public void migrateLegacyToolsVersion(Map prefTree) {
        //read legacy shell version from toolsVersion
        String str = (String) prefTree.get("bundledToolsVersion");
        // A blank or missing legacy value yields DEFAULT, so after this call the shell version is
        // always set.
        if (appSettings.isBlank(str)) {
            appSettings.setShellVersion(ShellVersion.DEFAULT);
        } else {
            appSettings.setShellVersion(ShellVersion.fromPropertyString(str));
            if (ShellVersion.AUTO.equals(appSettings.getShellVersion())) {
                //if stored as auto, we interpret as the default version
                appSettings.setShellVersion(ShellVersion.DEFAULT);
            }
        }
    }

}
