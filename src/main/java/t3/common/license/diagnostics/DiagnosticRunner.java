/*
 * Runs the license server connectivity check once for each of the proxy variants built here, with
 * each check submitted as a background task, and returns a future that yields a DiagnosticReport
 * after every check has finished. The first variant takes protocol, host, port, enable flag and
 * selection method from the current settings. The others fix the selection method to SYSTEM or
 * NO_PROXY, switch the global proxy on or off, toggle the separate license-manager config and
 * blank its credentials.
 */
package t3.common.license.diagnostics;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.proxy.ProxySelectionMethod;
import t3.utils.ad.settings.ProxySettings;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyOptions;
import t3.utils.ai.credentials.SecretHolder;

public class DiagnosticRunner
{
  /**
   * Checks are started inside the map step, and toList forces the stream so that all of them are
   * submitted before allOf is built. The report is created from the same list only once every
   * result future is done, which lets DiagnosticReport call getResult without hitting its
   * not-ready exception.
   */
  public static CompletableFuture runAllTests()
  {
    final List<ConnectivityTest> tests =
      buildTestConfigs().stream().map(tunnelConfig -> {
        final ConnectivityTest connectivityTest = new ConnectivityTest(tunnelConfig);
        connectivityTest.runConnectivityCheck();
        return connectivityTest;
      }).toList();

    return CompletableFuture.allOf(tests.stream().map(ConnectivityTest::getResultFuture).toArray(CompletableFuture[]::new)).thenApply(nothing -> new DiagnosticReport(tests));
  }

  // The current configuration followed by the proxy variants the check is also run against
  private static List<ProxyOptions> buildTestConfigs()
  {
    final ProxySettings proxySettings = ProxySettings.getInstance();

    // All seven variants share this one ProxyConfig instance built from the current protocol, host
    // and port.
    final ProxyConfig systemConfig = new ProxyConfig(proxySettings.getProxyProtocol(),
                                                     proxySettings.getProxyHost(),
                                                     proxySettings.getProxyPort());

    final ProxyOptions testConfig = new ProxyOptions();
    testConfig.setProxyConfig(systemConfig);
    testConfig.setEnableProxy(proxySettings.isProxyEnabled());
    // This variant always turns on the separate license-manager config, even when the current
    // settings do not use it, and copies only the selection method into it.
    testConfig.setUseDifferentProxyConfigForLicenseManager(true);
    testConfig.getProxyConfigForLicenseManager().setSelectionMethod(
      proxySettings.getProxyConfigForLicenseManager().getSelectionMethod());

    // Global proxy forced on, selection method SYSTEM, with the separate license-manager config
    // turned on.
    final ProxyOptions systemWithDifferent = new ProxyOptions();
    systemWithDifferent.setProxyConfig(systemConfig);
    systemWithDifferent.setEnableProxy(true);
    systemWithDifferent.setUseDifferentProxyConfigForLicenseManager(true);
    systemWithDifferent.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);

    final ProxyOptions systemWithoutDifferent = new ProxyOptions();
    systemWithoutDifferent.setProxyConfig(systemConfig);
    systemWithoutDifferent.setEnableProxy(true);
    systemWithoutDifferent.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
    systemWithoutDifferent.setUseDifferentProxyConfigForLicenseManager(false);

    // Global proxy off and selection method NO_PROXY, while still going through the separate
    // license-manager config.
    final ProxyOptions manualWithoutProxyAndDifferent = new ProxyOptions();
    manualWithoutProxyAndDifferent.setProxyConfig(systemConfig);
    manualWithoutProxyAndDifferent.setEnableProxy(false);
    manualWithoutProxyAndDifferent.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.NO_PROXY);
    manualWithoutProxyAndDifferent.setUseDifferentProxyConfigForLicenseManager(true);

    // This variant and the two after it match the second, third and fourth variants except that an
    // empty username and an empty password are set on the license-manager config.
    final ProxyOptions systemWithDifferentWithoutProxyDetailsForLM = new ProxyOptions();
    systemWithDifferentWithoutProxyDetailsForLM.setProxyConfig(systemConfig);
    systemWithDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
    systemWithDifferentWithoutProxyDetailsForLM.setEnableProxy(true);
    systemWithDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthUsername("");
    systemWithDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthPassword(new SecretHolder("".toCharArray()));
    systemWithDifferentWithoutProxyDetailsForLM.setUseDifferentProxyConfigForLicenseManager(true);

    final ProxyOptions systemWithoutDifferentWithoutProxyDetailsForLM = new ProxyOptions();
    systemWithoutDifferentWithoutProxyDetailsForLM.setProxyConfig(systemConfig);
    systemWithoutDifferentWithoutProxyDetailsForLM.setEnableProxy(true);
    systemWithoutDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
    systemWithoutDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthUsername("");
    systemWithoutDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthPassword(new SecretHolder("".toCharArray()));
    systemWithoutDifferentWithoutProxyDetailsForLM.setUseDifferentProxyConfigForLicenseManager(false);

    final ProxyOptions manualWithoutProxyAndDifferentWithoutProxyDetailsForLM = new ProxyOptions();
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.setProxyConfig(systemConfig);
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.setEnableProxy(false);
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.NO_PROXY);
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthUsername("");
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.getProxyConfigForLicenseManager().setBasicAuthPassword(new SecretHolder("".toCharArray()));
    manualWithoutProxyAndDifferentWithoutProxyDetailsForLM.setUseDifferentProxyConfigForLicenseManager(true);

    // This order sets the Test numbers in the report: the current-settings variant is Test 1, and
    // the blank-credential NO_PROXY variant is Test 7.
    return List.of(testConfig,
                   systemWithDifferent,
                   systemWithoutDifferent,
                   manualWithoutProxyAndDifferent,
                   systemWithDifferentWithoutProxyDetailsForLM,
                   systemWithoutDifferentWithoutProxyDetailsForLM,
                   manualWithoutProxyAndDifferentWithoutProxyDetailsForLM);
  }
}
