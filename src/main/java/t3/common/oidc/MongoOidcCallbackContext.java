/*
 * Adapts the MongoDB driver's OIDC callback context to the driver-independent OidcCallbackContext.
 * It adds four things the driver context lacks: the device-flow, refresh and nonce-required flags,
 * and the nonce value. Driver data is read live from the wrapped context on each call: user name,
 * timeout, version, refresh token, and the identity provider's issuer, client ID and scopes. The
 * added values change only through the with-methods. Each with-method builds a new instance over
 * the same driver context and leaves the current one unchanged.
 */
package t3.common.oidc;

import com.mongodb.MongoCredential;

import java.time.Duration;
import java.util.List;

public class MongoOidcCallbackContext implements OidcCallbackContext {
    /**
     * Shared by every copy the with-methods make and never replaced.
     */
    private final MongoCredential.OidcCallbackContext mongoContext;
    private boolean deviceFlow;
    private boolean refresh;
    private boolean nonceRequired;
    private String nonce;

    public MongoOidcCallbackContext(MongoCredential.OidcCallbackContext context) {
        this.mongoContext = context;
    }

    @Override
    public String getUserName() {
        return mongoContext.getUserName();
    }

    @Override
    public Duration getTimeout() {
        return mongoContext.getTimeout();
    }

    @Override
    public int getVersion() {
        return mongoContext.getVersion();
    }

    @Override
    public String getIssuer2() {
        // The issuer, client ID and scope getters all go through getIdpInfo on each call, with
        // nothing cached here.
        return mongoContext.getIdpInfo().getIssuer();
    }

    @Override
    public String getClientId2() {
        return mongoContext.getIdpInfo().getClientId();
    }

    @Override
    public List getRequestScopes2() {
        return mongoContext.getIdpInfo().getRequestScopes();
    }

    @Override
    public String getRefreshToken() {
        return mongoContext.getRefreshToken();
    }

    @Override
    public boolean isDeviceFlow() {
        return deviceFlow;
    }

    @Override
    public boolean isRefresh() {
        return refresh;
    }

    @Override
    public boolean isNonceRequired() {
        return nonceRequired;
    }

    /**
     * The setters are private, so the flags change only on a fresh copy made by a with-method.
     */
    private void setDeviceFlow(boolean deviceFlow) {
        this.deviceFlow = deviceFlow;
    }

    private void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    private void setNonceRequired(boolean nonceRequired) {
        this.nonceRequired = nonceRequired;
    }

    @Override
    public String getNonce() {
        return nonce;
    }

    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Carries over only the refresh flag, so nonceRequired and nonce start as false and null. For
     * example, ctx.withNonceValue("n").withDeviceFlow(true) has a null nonce.
     */
    public MongoOidcCallbackContext withDeviceFlow(boolean deviceFlow) {
        final MongoOidcCallbackContext mongoOidcCallbackContext = new MongoOidcCallbackContext(mongoContext);
        mongoOidcCallbackContext.setDeviceFlow(deviceFlow);
        mongoOidcCallbackContext.setRefresh(this.refresh);
        return mongoOidcCallbackContext;
    }

    /**
     * Carries over refresh and device flow but not the nonce value.
     */
    public MongoOidcCallbackContext withNonceRequired(boolean nonceRequired) {
        final MongoOidcCallbackContext mongoOidcCallbackContext = new MongoOidcCallbackContext(mongoContext);
        mongoOidcCallbackContext.setRefresh(this.refresh);
        mongoOidcCallbackContext.setDeviceFlow(this.deviceFlow);
        mongoOidcCallbackContext.setNonceRequired(nonceRequired);
        return mongoOidcCallbackContext;
    }

    /**
     * Carries over device flow, while nonceRequired and nonce start fresh.
     */
    public MongoOidcCallbackContext withRefresh(boolean refresh) {
        final MongoOidcCallbackContext mongoOidcCallbackContext = new MongoOidcCallbackContext(mongoContext);
        mongoOidcCallbackContext.setRefresh(refresh);
        mongoOidcCallbackContext.setDeviceFlow(this.deviceFlow);
        return mongoOidcCallbackContext;
    }

    /**
     * Carries over all three flags before setting the nonce, so calling this after the other
     * with-methods keeps every setting.
     */
    public MongoOidcCallbackContext withNonceValue(String nonce) {
        final MongoOidcCallbackContext mongoOidcCallbackContext = new MongoOidcCallbackContext(mongoContext);
        mongoOidcCallbackContext.setRefresh(this.refresh);
        mongoOidcCallbackContext.setDeviceFlow(this.deviceFlow);
        mongoOidcCallbackContext.setNonceRequired(this.nonceRequired);
        mongoOidcCallbackContext.setNonce(nonce);
        return mongoOidcCallbackContext;
    }

}
