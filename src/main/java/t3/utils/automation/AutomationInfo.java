package t3.utils.automation;

/**
 * The version of the automation (accessibility) support, shown in the window title when that
 * support is switched on. It is the implementation version of the build, or "dev" when the
 * classes do not come from a packaged build.
 */
public final class AutomationInfo {

    private AutomationInfo() {
    }

    public static String getVersion() {
        String version = AutomationInfo.class.getPackage().getImplementationVersion();
        return version != null ? version : "dev";
    }
}
