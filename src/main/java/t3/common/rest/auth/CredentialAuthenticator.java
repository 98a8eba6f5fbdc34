/*
 * Answers java.net authentication challenges with a fixed user name and a password read from a
 * SecretHolder each time a challenge arrives.
 */
package t3.common.rest.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.function.Function;

import t3.utils.security.secret.SecretHolder;

/**
 * Authenticator that supplies the given user name and password.
 */
public class CredentialAuthenticator extends Authenticator {

    private final String username;
    private final SecretHolder passwordSource;

    public CredentialAuthenticator(String username, SecretHolder passwordSource) {
        this.username = username;
        this.passwordSource = passwordSource;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // withSecret passes the password characters to the lambda and returns its result. When
        // there is no password, the base Authenticator is used, which returns null, so no
        // credentials are offered.
        return (PasswordAuthentication) passwordSource.withSecret((Function<char[], PasswordAuthentication>) (password) -> {
            if (password == null) {
                return super.getPasswordAuthentication();
            }
            return new PasswordAuthentication(this.username, password);
        });
    }

}
