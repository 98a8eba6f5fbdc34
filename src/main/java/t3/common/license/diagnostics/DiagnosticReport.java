/*
 * Turns finished connectivity tests into a plain-text report. It starts with a summary of the
 * current proxy settings, then adds one numbered section per test with the proxy options that test
 * used, followed by either a success line or the error message, stack trace and certificate
 * details. Every test in the list must already have a completed result, because getResult throws
 * otherwise; the runner builds the report only after all result futures are done.
 */
package t3.common.license.diagnostics;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import t3.utils.ad.settings.ProxySettings;
import t3.utils.proxy.ProxyConfig;

public class DiagnosticReport
{
  /**
   * Raw list whose elements are ConnectivityTest objects; each one is cast when the report text is
   * built.
   */
  private final List tests;

  public DiagnosticReport(final List tests)
  {
    this.tests = tests;
  }

  public String buildReportText()
  {
    final StringJoiner joiner = new StringJoiner("\n");
    joiner.add(buildConfigSummary());

    joiner.add("Tests Performed and their Results:");
    joiner.add("");

    for (int i = 0; i < tests.size(); i++)
    {
      final ConnectivityTest test = (ConnectivityTest) tests.get(i);

      // Numbering starts at 1, so the list element at index 2 is printed as Test 3.
      joiner.add("Test " + (i + 1));
      joiner.add("---------------");
      joiner.add("");
      joiner.add("Proxy Enabled: " + test.getConfig().isEnableProxy());
      joiner.add("UseDifferentProxyConfigForLicenseManager: " + test.getConfig().isUseDifferentProxyConfigForLicenseManager());
      joiner.add("Selection Method: " + test.getConfig().getProxyConfigForLicenseManager().getSelectionMethod());
      // Only whether a username is set is printed, not the username itself.
      joiner.add("Using basic auth: " + !StringUtils.isEmpty(test.getConfig().getProxyConfigForLicenseManager().getBasicAuthUsername()));
      joiner.add("");
      if (test.getResult().isSuccess())
      {
        joiner.add("Connection was Successfully Completed");
      }
      else
      {
        joiner.add("Connection was not Successful");
        // If the exception has no message, StringJoiner adds the text null here.
        joiner.add(test.getResult().getError().getMessage());
        joiner.add(ExceptionUtils.getStackTrace(test.getResult().getError()));

        joiner.add("Certificate Chain Information:");
        joiner.add("");
        // Certificates that are not X.509 are skipped without any output.
        for (final Certificate certificate : test.getResult().getCertificateChain())
        {
          if (certificate instanceof final X509Certificate x509Certificate)
          {
            joiner.add("Issuer: " + x509Certificate.getIssuerX500Principal());
            joiner.add("Subject: " + x509Certificate.getSubjectX500Principal());
            joiner.add("Not after: " + x509Certificate.getNotAfter());
            joiner.add("");
          }
        }
      }
      joiner.add("");
    }

    return joiner.toString();
  }

  /**
   * Copies the license-manager proxy map, adds yes/no flags for host, port and username, removes
   * the username and password entries, then adds the separate-config flag, the Java proxy type and
   * the enable state. Because a HashMap is used, the printed key order is not fixed.
   */
  private String buildConfigSummary()
  {
    final List<String> lines = new ArrayList<>();
    lines.add("License Manager Network Diagnostic Report:\n");

    lines.add("Current Configuration:");

    final ProxySettings proxySettings = ProxySettings.getInstance();
    final Map<String, Object> settings =
      new HashMap<>(proxySettings.getProxyConfigForLicenseManager().toMap());
    final ProxyConfig proxyConfig = proxySettings.buildProxyConfig();
    // Host and port are reduced to booleans; a port of 0 or less counts as not added.
    settings.put("Proxy host added", !StringUtils.isBlank(proxyConfig.getHost()));
    settings.put("Proxy port added", proxyConfig.getPort() > 0);
    // Reads basicAuthUsername from the copied map before the removal below, so this line must stay
    // above it.
    settings.put("Proxy basicAuthUsername added", !StringUtils.isBlank(settings.get("basicAuthUsername").toString()));
    // credentials are only reported as present or absent
    settings.remove("basicAuthUsername");
    settings.remove("basicAuthPassword");
    settings.put("isUseDifferentProxyConfigForLicenseManager",
                 String.valueOf(proxySettings.isUseDifferentProxyConfigForLicenseManager()));
    settings.put("Proxy", proxySettings.toJavaProxy().type().toString());
    settings.put("Proxy Enabled", proxySettings.isProxyEnabled());

    lines.add(settings.entrySet().stream()
      .map(entry -> entry.getKey() + ": " + entry.getValue())
      .collect(Collectors.joining("\n")));
    lines.add("\n");

    return String.join("\n", lines);
  }
}
