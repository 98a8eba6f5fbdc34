/*
 * Runs one background check of the license server connection with a given set of proxy options and
 * publishes the outcome through a future. runConnectivityCheck must be called before getResult,
 * and getResult works only once that future has completed; the runner waits on getResultFuture for
 * this. Exceptions from the connection attempt are turned into a failure result inside the task
 * rather than completing the future exceptionally.
 */
package t3.common.license.diagnostics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import t3.common.net.config.ConnectionConfig;
import t3.common.auth.LicenseServerSettings;
import t3.common.license.client.LicenseServerClient;
import t3.utils.TaskRunner;
import t3.utils.BinaryLoadCallback;
import t3.utils.certs.CertificateChainFetcher;
import t3.utils.proxy.ProxyOptions;

class ConnectivityTest
{
  private final ProxyOptions config;
  private final CompletableFuture<CheckResult> resultFuture;

  public ConnectivityTest(final ProxyOptions tunnelConfig)
  {
    this.config = tunnelConfig;
    resultFuture = new CompletableFuture<>();
  }

  public CompletableFuture<CheckResult> getResultFuture()
  {
    return resultFuture;
  }

  public CheckResult getResult()
  {
    // Calling this before completion throws instead of blocking, so the get() below does not wait.
    if (!resultFuture.isDone())
      throw new IllegalStateException("Result is not ready yet");

    try
    {
      return resultFuture.get();
    }
    catch (final InterruptedException ex)
    {
      throw new RuntimeException(ex);
    }
    catch (final ExecutionException ex)
    {
      throw new RuntimeException(ex.getCause());
    }
  }

  public ProxyOptions getConfig()
  {
    return config;
  }

  void runConnectivityCheck()
  {
    final URL url;
    try
    {
      // The URL is resolved before the task is queued, so a malformed portal URL makes this call
      // throw and the result future is never completed.
      url = BinaryLoadCallback.toUri(LicenseServerSettings.INSTANCE.getLicensePortalApiUrl()).toURL();
    }
    catch (final MalformedURLException e)
    {
      throw new RuntimeException(e);
    }

    final var generatingTask = TaskRunner.withName(() -> {
      try
      {
        final var client = new LicenseServerClient(ConnectionConfig.of(config));
        client.checkConnection(30000);
        return CheckResult.ok();
      }
      catch (final Exception ex)
      {
        // on failure, capture the server's certificate chain for the report
        return CheckResult.failure(ex, CertificateChainFetcher.fetch(url, ConnectionConfig.of(config).getProxy()));
      }
    }, "License Manager connectivity check");

    // Whatever result the task returns is passed to complete, which settles the future that
    // getResult and the runner read.
    final Consumer<CheckResult> completeConsumer = resultFuture::complete;

    TaskRunner.submit(generatingTask, completeConsumer);
  }
}
