/*
 * Runs the OAuth device authorization grant. It looks up the provider's endpoints from the
 * discovery document and asks for a device code. It then shows the verification link and user code
 * in a dialog and polls the token endpoint. Polling stops when tokens arrive, an unrecognised
 * error comes back, the five-minute limit from OidcRedirectConfig passes, or the thread is
 * interrupted. When the context requires a nonce, one is generated before the request and compared
 * with the ID token afterwards. Failures are returned as a TokenData built from a message; the
 * unchecked casts of result values can throw, which OidcClient catches.
 */
package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.AuthError;
import t3.common.auth.device.DeviceCodeInfo;
import t3.common.auth.device.PollError;
import t3.common.auth.device.PollStatus;
import t3.common.auth.device.ProviderConfig;
import t3.common.auth.device.TokenData;

public class OidcDeviceFlow extends ShareApiConfig {
    /**
     * The same StageNode the calling OidcClient uses for discovery and refresh.
     */
    private final StageNode provider;
    private final NonceValidator nonceValidator;

    public OidcDeviceFlow(StageNode provider) {
        this.provider = provider;
        this.nonceValidator = new NonceValidator();
    }

    public TokenData authorize(OidcCallbackContext context) {
        String clientId = context.getClientId2();
        String issuer = context.getIssuer2();
        List requestScopes = context.getRequestScopes2();
        Logger.info("OIDC additional request scopes: " + requestScopes);
        String discoveryUrl = OidcDiscovery.discoveryUrl(issuer);
        ProviderConfig providerConfig = provider.fetchProviderConfig(discoveryUrl);
        if (providerConfig.getIssuer() != null) {
            return new TokenData(providerConfig.getIssuer());
        }
        // The scope string is built from the context's extra request scopes together with the
        // provider configuration.
        String scope = buildScope(requestScopes, providerConfig);
        String deviceAuthorizationEndpoint = providerConfig.getDeviceAuthorizationEndpoint();
        AuthRequest authRequest = new AuthRequest()
                .withClientId(clientId)
                .withScope(scope)
                .withNonce(deviceAuthorizationEndpoint);
        // Generated on every call, but sent and checked only when the context requires a nonce.
        String nonce = createNonce();
        if (context.isNonceRequired()) {
            // A required nonce needs the provider to list the nonce claim; otherwise sign-in stops
            // before any device code is requested.
            if (!nonceValidator.requiresNonce(providerConfig)) {
                return new TokenData(
                        "The requested nonce parameter is not supported by the Identity Provider");
            } else {
                authRequest = authRequest.withState(nonce);
            }
        }
        OidcResult result = provider.requestDeviceCode(authRequest);
        if (result.isError()) {
            // The error value is cast to String; any other type throws ClassCastException, which
            // reaches OidcClient's catch.
            return new TokenData((String) result.getErrorValue());
        } else {
            DeviceCodeInfo deviceCodeInfo = (DeviceCodeInfo) result.getSuccessValue();
            Duration interval = deviceCodeInfo.getInterval();
            String deviceCode = deviceCodeInfo.getDeviceCode();
            String tokenEndpoint = providerConfig.getTokenEndpoint();

            String verificationUri = deviceCodeInfo.getVerificationUri();
            String userCode = deviceCodeInfo.getUserCode();
            AuthCodeDisplay display = new AuthCodeDisplay();
            // The dialog opens before polling starts, so the user can act while this thread waits.
            display.showCode(verificationUri, userCode, context.getNonce());
            TokenData tokenData = pollForToken(clientId, deviceCode, tokenEndpoint, interval, Duration.ofMinutes(OidcRedirectConfig.getInstance().getTimeoutMinutes()));
            // pollForToken turns every Exception into a TokenData, so this close is reached on
            // each outcome.
            display.closeDialog();
            String idToken = tokenData.getIdToken();
            // With a required nonce, the tokens are returned only when the ID token's nonce claim
            // equals the generated value.
            if (context.isNonceRequired()) {
                return nonceValidator.validateNonce(idToken, nonce) ?
                        tokenData : new TokenData("Nonce validation failed");
            } else {
                return tokenData;
            }
        }
    }

    /**
     * Polls until success or a deadline. Example: with a 5 s interval and a 5 min timeout, the
     * deadline is start plus 300 s and the first poll comes after 5 s. Each AUTHORIZATION_PENDING
     * then waits 5 s and each SLOW_DOWN waits 10 s, so at most about 60 polls happen before the
     * timeout message.
     */
    private TokenData pollForToken(String clientId,
                                   String deviceCode,
                                   String tokenEndpoint,
                                   Duration interval,
                                   Duration timeout) {
        try {
            // The deadline is fixed before the first sleep, so the initial wait counts toward the
            // timeout.
            long timeoutNanos = System.nanoTime() + timeout.toNanos();
            TimeUnit.MILLISECONDS.sleep(interval.toMillis());
            while (System.nanoTime() < timeoutNanos) {
                OidcResult result = provider.pollToken(clientId, deviceCode, tokenEndpoint);
                if (result.isSuccess()) {
                    return (TokenData) result.getSuccessValue();
                }
                AuthError authError = (AuthError) result.getErrorValue();
                PollError pollError = authError.getError();
                // An error outside the known set ends polling at once, reporting the provider's
                // error and description.
                if (!pollError.isKnown()) {
                    Logger.warn(pollError.getCustomError());
                    return new TokenData("Error: " + pollError.getCustomError() + "\nError description: " + authError.getErrorDescription()
                    );
                }
                // Known errors other than pending and slow-down poll again without waiting.
                waitForRetry(interval, pollError);
            }
            return new TokenData("Response from the IDP timed out.");

        } catch (InterruptedException e) {
            Logger.warn("Operation canceled by user");
            return new TokenData("Operation canceled by user");
        } catch (Exception e) {
            Logger.error(e);
            return new TokenData(e.getMessage());
        }
    }

    /**
     * Waits one interval for AUTHORIZATION_PENDING and the interval plus five seconds for
     * SLOW_DOWN, so for example 5 s becomes 10 s.
     */
    private void waitForRetry(Duration interval, PollError pollError) throws InterruptedException {
        if (pollError.getStatus() == PollStatus.AUTHORIZATION_PENDING) {
            Logger.warn("OIDC Device auth flow - AUTHORIZATION_PENDING");
            TimeUnit.MILLISECONDS.sleep(interval.toMillis());
        } else if (pollError.getStatus() == PollStatus.SLOW_DOWN) {
            Logger.warn("OIDC Device auth flow - SLOW_DOWN");
            TimeUnit.MILLISECONDS.sleep(interval.toMillis() + TimeUnit.SECONDS.toMillis(5L));
        }
    }

}
